package com.draralix.gradienteditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.b0_2;

import billing.PurchaseManager;

import com.draralix.CameraLib.Preferences.Horizontal_items;
import com.draralix.CameraLib.Preferences.ListItem;
import com.draralix.android.PsychedelicCamera.R;

import common.ActivityHelper;
import common.Globals;
import common.PaletteAdapter;
import common.Palettes;

import editor.EditorState;

import g.h_2;

import logging.CrashLog;

import java.util.Objects;

import palette.PaletteActions;

import ui.ScrollToPositionTask;

/**
 * Editor for the shared palette list in Globals.activePalettes; every change is saved to storage
 * right away.
 */
public class GradientEditActivity extends h_2
        implements PaletteActions, GradientEditorFragment.Callbacks {

    public static final int DEFAULT_RESULT_CODE = 0;
    public GradientEditorFragment editorFragment;
    public Horizontal_items palettesView;
    public int selectedPaletteIndex;
    /**
     * Taken before any palette is added, so it counts only the built-in palettes.
     */
    public int originalPaletteCount; //number of original palettes
    public PaletteAdapter paletteAdapter;

    public GradientEditActivity() {

        paletteAdapter = new PaletteAdapter(this);

    }

    public ListItem.ItemCallback paletteListener = new ListItem.ItemCallback() {
        @Override
        public void onLocked(ListItem item) {

            Toast.makeText(GradientEditActivity.this, "Buy the full version to edit all palettes", Toast.LENGTH_LONG).show();

        }

        @Override
        public boolean isLocked(ListItem item, int pos) {
            // Free items are those with index below pos - originalPaletteCount + 3. Example: 10
            // originals at pos 12 leave indexes 0 to 4 open; the rest follow the full-version
            // lock.
            if (item.index < pos - originalPaletteCount + 3)
                return false;
            return PurchaseManager.getInstance().isLocked(Globals.fullVersionProductId);
        }

        @Override
        public void onSelect(ListItem item) {
            try {

                // The selected index must match the list position, since saves and deletes use it
                // to address Globals.activePalettes.list.
                selectedPaletteIndex = item.index;
                editorFragment.setPalette
                        (Globals.activePalettes.list.get(selectedPaletteIndex));

                ((EditorState) editorFragment.getEditorState()).modified = false;

            } catch (Exception e) {
                CrashLog.report(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this);

        setContentView(R.layout.grandient_editor_activity);


        originalPaletteCount = Globals.originalPalettes.list.size();

        selectedPaletteIndex = 0;

        editorFragment = new GradientEditorFragment();

        // Guarantees at least one palette, so index 0 is valid for the fragment and the list
        // below.
        if (Globals.activePalettes == null) {
            Globals.activePalettes = new Palettes();
            CrashLog.log("Active palettes is null");
        }

        if (Globals.activePalettes.list.size() == 0) {
            Exception e = new Exception();
            try {
                CrashLog.log("Called gradient editor without palettes");
                CrashLog.report(e);
            } catch (Exception ignored) {
            }
            Globals.activePalettes.list.add(selectedPaletteIndex,
                    Globals.activePalettes.new Palette("My Palette"));
        }

        editorFragment.palette = Globals.activePalettes.list.get(selectedPaletteIndex);


        // load the fragment
        GradientEditorFragment fragment = editorFragment;
        String tag = "fragment";

        // fragment manager
        final b0_2 fMgr = v();

        // create a transaction
        androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fMgr);

        // The fragment receives its palette before this transaction is committed.
        ft.g(R.id.container, fragment, tag, 2);

        ft.d();

        findViewById(R.id.titleLayout).setVisibility(View.GONE);

        g.a_2 mActionBar = z();
        Objects.requireNonNull(mActionBar);
        mActionBar.l(new ColorDrawable(
                d0.a_2.b(this, R.color.app_color)));

        palettesView = (Horizontal_items) findViewById(R.id.idPalettes);
        paletteAdapter.bind(palettesView,paletteListener);

    }

    public void addGradient(View v) {

        if (Globals.activePalettes.list == null)
            return;

        // Free users are capped at originals plus freeExtraPalettes. Example: 8 originals and 2
        // extras stop adding at 10 palettes.
        if (PurchaseManager.getInstance().isLocked(Globals.fullVersionProductId)) {

            if (Globals.activePalettes.list != null &&
                    Globals.activePalettes.list.size() >= originalPaletteCount + Globals.freeExtraPalettes) {

                if (Globals.freeExtraPalettes == 0) {
                    Toast.makeText(this, "Buy the full version to add your own palettes", Toast.LENGTH_LONG).show();
                } else if (Globals.freeExtraPalettes == 1) {
                    Toast.makeText(this, "With the free version you can have only one extra palette", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "With the free version you can have up to " + Globals.freeExtraPalettes + " extra palettes", Toast.LENGTH_LONG).show();
                }

                return;
            }
        }

        // New palettes go to the front, so the selection and scroll target become index 0.
        Globals.activePalettes.list.add(0,
                Globals.activePalettes.new Palette("My Palette"));


        // Rebinding is needed after the insert so the view shows the shifted list.
        paletteAdapter.bind(palettesView,paletteListener);
        palettesView.getAdapter().selectByName("My Palette");

        selectedPaletteIndex = 0;


        editorFragment.setPalette(Globals.activePalettes.list.get(0));

        ((EditorState) editorFragment.getEditorState()).modified = false;

        // Scrolling is posted so it runs after the rebind has been laid out.
        palettesView.recyclerView.post(new ScrollToPositionTask(palettesView, selectedPaletteIndex));

        if (!Globals.activePalettes.save(this)) {
            Toast.makeText(GradientEditActivity.this,"Failed to save new palette", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onColorStopsChanged(int colorStops) {

    }

    @Override
    public void setLayoutColor(int view, int rgb) {
        ((LinearLayout)findViewById(view)).setBackgroundColor(rgb);
    }


    /**
     * Writes the editor's colors and positions into the selected entry, then saves the whole list.
     */
    @Override
    public void onSavePalette() {

        if (Globals.activePalettes.list == null)
            return;

        // Assigns the editor's array references without copying, so later edits in the fragment
        // change this entry too.
        Globals.activePalettes.list.
                get(selectedPaletteIndex).
                colors = editorFragment.palette.colors;

        Globals.activePalettes.list.
                get(selectedPaletteIndex).
                positions = editorFragment.palette.positions;

        if (!Globals.activePalettes.save(GradientEditActivity.this)) {
            Toast.makeText(GradientEditActivity.this,"Failed to save palettes ", Toast.LENGTH_SHORT).show();
        }

        palettesView.getAdapter().notifyDataSetChanged();

        ((EditorState) editorFragment.getEditorState()).modified = false;
    }




    @Override
    public void onBackPressed() {

        // Asks for confirmation only while the editor has unsaved changes; otherwise back proceeds
        // at once.
        if (((EditorState) editorFragment.getEditorState()).modified) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Unsaved changes.")
                    .setMessage("Your changes are not saved, are you sure you want to discard them?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Discard", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            w.b();
                        }

                    })
                    .create();
            dialog.show();

        } else {
            w.b();
        }
    }


    @Override
    public void onDeletePalette() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("This will delete the selected palette\nAre you sure?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (Globals.activePalettes.list == null)
                            return;

                        // The last remaining palette is never deleted, which keeps index 0 valid.
                        if (Globals.activePalettes.list.size() == 1)
                            return;

                        Globals.activePalettes.list.remove(selectedPaletteIndex);

                        paletteAdapter.bind(palettesView,paletteListener);
                        // Clamps the selection after removing the final item. Example: deleting
                        // index 2 of 3 selects index 1.
                        if (selectedPaletteIndex >= Globals.activePalettes.list.size()) {
                            selectedPaletteIndex = Globals.activePalettes.list.size() - 1;
                        }
                        if (!Globals.activePalettes.save(GradientEditActivity.this)) {
                            Toast.makeText(GradientEditActivity.this,"Failed to save palette", Toast.LENGTH_SHORT).show();
                        }
                        // Selection and scrolling happen after the rebind, so they apply to the
                        // shortened list.
                        palettesView.getAdapter().select(selectedPaletteIndex);
                        palettesView.recyclerView.post(new ScrollToPositionTask(palettesView, selectedPaletteIndex));

                        editorFragment.setPalette(Globals.activePalettes.list.get(selectedPaletteIndex));

                        ((EditorState) editorFragment.getEditorState()).modified = false;
                    }
                }).show();
    }

    @Override
    public void onResetPalettes() {

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setMessage("This will reset all palettes to the original values.\nAre you sure?")
                .setNegativeButton("No", null)
                .setPositiveButton("Yes I am sure", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // drop the saved palettes file
                        GradientEditActivity.this.deleteFile("palettes");
                        // Works on a clone, so later edits do not change originalPalettes.
                        Globals.activePalettes = Globals.originalPalettes.clone();

                        // If there are no originals, a placeholder is added so index 0 exists.
                        if (Globals.activePalettes.list.size() == 0) {
                            Globals.activePalettes.list.add(0,
                                    Globals.activePalettes.new Palette("My Palette"));
                        }

                        selectedPaletteIndex = 0;

                        editorFragment.setPalette(Globals.activePalettes.list.get(0));

                        ((EditorState) editorFragment.getEditorState()).modified = false;

                        // Rebinds because activePalettes now refers to a different object.
                        paletteAdapter.bind(palettesView,paletteListener);

                        palettesView.getAdapter().notifyDataSetChanged();
                    }
                }).show();

    }
}
