/*
 * Robolectric tests of the palette editor. They cover opening on the active palettes, editing and
 * saving a colour to palettes.json, adding palettes up to the free limit, deleting and resetting,
 * the prompt on back with unsaved changes, and importing the binary 'palettes' file.
 * SharedState.activePalettes is cleared before each test so the activity loads its palettes again.
 * open() starts the activity and drains the main looper, confirm() presses the positive button of
 * the latest dialog, and size() counts the active palettes.
 */
package com.draralix.gradienteditor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.SeekBar;

import com.draralix.android.PsychedelicCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import app.effects.EffectController;
import app.effects.PaletteStore;
import app.effects.PresetPalettes;
import app.effects.SharedState;

@RunWith(RobolectricTestRunner.class)
public class PaletteEditorTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Cleared so the editor does not reuse a list left by an earlier test.
        SharedState.activePalettes = null;
    }

    private GradientEditActivity open() {
        GradientEditActivity activity = Robolectric.buildActivity(GradientEditActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private int size() {
        return SharedState.activePalettes.palettes.size();
    }

    @Test
    public void editorOpensOnTheActivePalettesAndASavedColourIsReadBack() {
        GradientEditActivity activity = open();
        int presets = new PresetPalettes().palettes.size();
        // With no saved file the list shows exactly the presets, and the first, 'Psychedelic', is
        // open in the editor.
        assertEquals(presets, activity.palettesView.adapter.getItemCount());
        assertEquals("Psychedelic", activity.editorFragment.palette.name);

        ((SeekBar) activity.findViewById(R.id.redBar)).setProgress(10);
        assertTrue(activity.editorFragment.getEditorState().modified);
        activity.findViewById(R.id.savePaletteBtn).performClick();
        assertFalse(activity.editorFragment.getEditorState().modified);
        assertTrue(context.getFileStreamPath("palettes.json").exists());
        PaletteStore read = EffectController.getPalettes(context);
        assertEquals(presets, read.palettes.size());
        assertEquals(10, Color.red(read.palettes.get(0).colors[0]));
    }

    @Test
    public void addPutsMyPaletteFirstUpToTheFreeCap() {
        GradientEditActivity activity = open();
        int presets = size();
        // Each new palette is named 'My Palette' and inserted at index 0. Two are allowed, and the
        // third is refused with a toast while the count stays at presets + 2.
        activity.findViewById(R.id.newPaletteBtn).performClick();
        assertEquals("My Palette", SharedState.activePalettes.palettes.get(0).name);
        activity.findViewById(R.id.newPaletteBtn).performClick();
        assertEquals(presets + 2, size());
        activity.findViewById(R.id.newPaletteBtn).performClick();
        assertEquals(presets + 2, size());
        assertEquals("With the free version you can have up to 2 extra palettes", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteRemovesTheSelectedButNeverTheLastAndResetBringsThePresets() {
        GradientEditActivity activity = open();
        int presets = size();
        // Selecting index 1 loads 'Rainbow', and after a confirmed delete the palette that
        // followed it, 'Galactic', moves into index 1.
        activity.palettesView.adapter.select(1);
        assertEquals("Rainbow", activity.editorFragment.palette.name);
        activity.findViewById(R.id.deletePaletteBtn).performClick();
        confirm();
        assertEquals(presets - 1, size());
        assertEquals("Galactic", SharedState.activePalettes.palettes.get(1).name);

        // Reset restores the full preset list and deletes palettes.json, which puts Rainbow back
        // at index 1.
        activity.findViewById(R.id.resetPalettesBtn).performClick();
        confirm();
        assertEquals(presets, size());
        assertEquals("Rainbow", SharedState.activePalettes.palettes.get(1).name);
        assertFalse(context.getFileStreamPath("palettes.json").exists());

        // Trims the list to one palette directly, so a confirmed delete must then leave that last
        // palette in place.
        while (SharedState.activePalettes.palettes.size() > 1)
            SharedState.activePalettes.palettes.remove(1);
        activity.findViewById(R.id.deletePaletteBtn).performClick();
        confirm();
        assertEquals(1, size());
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() {
        GradientEditActivity activity = open();
        ((SeekBar) activity.findViewById(R.id.greenBar)).setProgress(3);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertTrue(activity.isFinishing());
    }

    /**
     * Writes one class entry as the reader expects it: the name via writeUTF (a two-byte length,
     * then modified UTF-8), followed by a long, a byte and a short of fixed value.
     */
    private static void descriptor(DataOutputStream out, String name) throws IOException {
        out.writeUTF(name);
        out.writeLong(1);
        out.writeByte(2);
        out.writeShort(0);
    }

    /** The old palettes file: three class descriptors, then the palettes as the reader parses them. */
    private void writeLegacyFile(String[] names, int[][] colors) throws IOException {
        // The file is written to the app's files directory under 'palettes', the name the editor
        // imports from, and try-with-resources closes it before the activity opens.
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(context.getFileStreamPath("palettes")))) {
            out.writeShort(0xACED);
            out.writeShort(5);
            out.writeByte(0x73);
            out.writeByte(0x72);
            descriptor(out, "old.Palettes");
            out.writeByte(0x78);
            out.writeByte(0x70);
            out.writeByte(0x73);
            out.writeByte(0x72);
            descriptor(out, "old.Palette");
            out.writeByte(0x78);
            out.writeByte(0x70);
            out.writeByte(0x75);
            out.writeByte(0x72);
            descriptor(out, "java.util.ArrayList");
            out.write(new byte[]{0x78, 0x70});
            // The palette count is written twice, as the reader parses it.
            out.writeInt(names.length);
            out.write(new byte[]{0x77, 4});
            out.writeInt(names.length);
            out.write(new byte[]{0x73, 0x72});
            out.writeUTF("old.Palette");
            out.writeLong(1);
            out.writeByte(2);
            out.writeShort(3);
            // Next comes the field list for the palette entry: a 'name' field and five further
            // strings, each preceded by a tag byte.
            out.writeByte('L');
            out.writeUTF("name");
            for (int i = 0; i < 5; i++) {
                out.writeByte(0x74);
                out.writeUTF("field" + i);
            }
            out.write(new byte[]{0x78, 0x70});
            // Each palette is written as a tag byte and its name, zero padding of 21 bytes for the
            // first palette and 8 for the rest, a short colour count with that many ARGB ints,
            // then 11 zero bytes.
            for (int p = 0; p < names.length; p++) {
                out.writeByte(0x74);
                out.writeUTF(names[p]);
                out.write(new byte[p == 0 ? 21 : 8]);
                out.writeShort(colors[p].length);
                for (int color : colors[p])
                    out.writeInt(color);
                out.write(new byte[11]);
            }
        }
    }

    @Test
    public void legacyFileIsImportedAndAnEmptyJsonFallsBackToThePresets() throws IOException {
        // Two palettes are written, Sunset with 2 colours and Sea with 3. After import they make
        // up the whole list, Sunset is selected, and Sea's colours come through unchanged.
        writeLegacyFile(new String[]{"Sunset", "Sea"}, new int[][]{{0xFFFF0000, 0xFFFFFF00}, {0xFF0000FF, 0xFF00FFFF, 0xFF00FF00}});
        GradientEditActivity activity = open();
        assertEquals(2, size());
        assertEquals("Sunset", activity.editorFragment.palette.name);
        assertArrayEquals(new int[]{0xFF0000FF, 0xFF00FFFF, 0xFF00FF00}, SharedState.activePalettes.palettes.get(1).colors);

        context.deleteFile("palettes");
        // With the binary file gone, an empty palettes.json must make getPalettes fall back to the
        // presets rather than to an empty list.
        new FileOutputStream(context.getFileStreamPath("palettes.json")).close();
        assertEquals(new PresetPalettes().palettes.size(), EffectController.getPalettes(context).palettes.size());
    }
}
