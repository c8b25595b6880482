/*
 * Edits a private copy of one palette entry. setPalette clones the colours and positions, and
 * every edit from the RGB sliders or the add and remove buttons changes that copy, marks
 * editorState modified and redraws through show. The host activity must implement Callbacks: it
 * hears about changes in the stop count, gets the selected colour for its title bar and handles
 * save, delete and reset. The showing flag keeps the slider updates made by show from being taken
 * as user edits.
 */
package com.draralix.gradienteditor;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import com.draralix.android.PsychedelicCamera.R;

import java.util.Arrays;

import app.effects.PaletteStore;
import editor.EditorState;

/**
 * Edits a copy of one palette: its colour stops, each picked and set with RGB sliders, added or
 * removed; save, delete and reset go to the screen through Callbacks.
 */
public class GradientEditorFragment extends Fragment implements SeekBar.OnSeekBarChangeListener {

    public interface Callbacks {
        void onColorStopsChanged(int colorStops);

        void setLayoutColor(int view, int rgb);

        void onSavePalette();

        void onDeletePalette();

        void onResetPalettes();
    }

    /**
     * The working copy. onCreateView passes it to setPalette as it is, so setPalette must have run
     * before the view is created.
     */
    public PaletteStore.PaletteEntry palette;
    /**
     * The index of the stop shown on the sliders. It is kept within palette.colors by the add,
     * remove and button handlers.
     */
    public int selectedStop;
    private final EditorState editorState = new EditorState();
    private View root;
    private SeekBar[] rgb;
    /**
     * True while show sets the sliders, so onProgressChanged ignores those changes.
     */
    private boolean showing;

    public EditorState getEditorState() {
        return editorState;
    }

    private Callbacks callbacks() {
        // Casts the host activity, so a host that does not implement Callbacks throws
        // ClassCastException on the first callback.
        return (Callbacks) getActivity();
    }

    /** Edits a copy of the entry, so nothing changes before it is saved. */
    public void setPalette(PaletteStore.PaletteEntry entry) {
        // PaletteEntry is an inner class, so a PaletteStore instance is needed to create it. The
        // colours are cloned so edits don't touch the entry that was passed in.
        palette = new PaletteStore().new PaletteEntry(entry.name, entry.colors.clone());
        // Positions stay null when the source has none, and the gradient then spreads the colours
        // evenly.
        palette.positions = entry.positions == null ? null : entry.positions.clone();
        selectedStop = 0;
        // Before onCreateView there is no root; onCreateView later calls setPalette with the copy,
        // which copies it once more and shows it.
        if (root != null)
            show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.gradient_editor_fragment, container, false);
        rgb = new SeekBar[]{root.findViewById(R.id.redBar), root.findViewById(R.id.greenBar), root.findViewById(R.id.blueBar)};
        for (SeekBar bar : rgb)
            bar.setOnSeekBarChangeListener(this);
        root.findViewById(R.id.addStopBtn).setOnClickListener(v -> addStop());
        root.findViewById(R.id.removeStopBtn).setOnClickListener(v -> removeStop());
        root.findViewById(R.id.savePaletteBtn).setOnClickListener(v -> callbacks().onSavePalette());
        root.findViewById(R.id.deletePaletteBtn).setOnClickListener(v -> callbacks().onDeletePalette());
        root.findViewById(R.id.resetPalettesBtn).setOnClickListener(v -> callbacks().onResetPalettes());
        // Re-runs setPalette on the stored copy now that root exists. This resets selectedStop to
        // 0 and draws everything.
        setPalette(palette);
        return root;
    }

    /** Shows the gradient, a button per stop and the selected stop's colour on the sliders. */
    private void show() {
        showing = true;
        // A single stop is doubled so the preview has two colours and shows a flat band of that
        // colour.
        int[] colors = palette.colors.length > 1 ? palette.colors : new int[]{palette.colors[0], palette.colors[0]};
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        // Positions are used only when their count matches the colours; otherwise the colours stay
        // evenly spaced.
        if (palette.positions != null && palette.positions.length == colors.length)
            gradient.setColors(colors, palette.positions);
        root.findViewById(R.id.gradientPreview).setBackground(gradient);
        LinearLayout stops = root.findViewById(R.id.stopsRow);
        stops.removeAllViews();
        for (int i = 0; i < palette.colors.length; i++) {
            final int stop = i;
            Button button = new Button(getContext());
            button.setText(stop == selectedStop ? "[" + (stop + 1) + "]" : String.valueOf(stop + 1));
            // OR-ing 0xFF000000 forces full alpha, so a transparent stop still shows its colour on
            // its button and on the title.
            button.setBackgroundColor(palette.colors[stop] | 0xFF000000);
            // Black text goes on colours with luminance above 0.5 and white text on darker ones.
            button.setTextColor(Color.luminance(palette.colors[stop] | 0xFF000000) > 0.5f ? Color.BLACK : Color.WHITE);
            // Each button keeps its own index in stop; clicking it selects that stop and redraws.
            button.setOnClickListener(v -> {
                selectedStop = stop;
                show();
            });
            // Zero width with weight 1 shares the row equally among the stop buttons.
            stops.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        int color = palette.colors[selectedStop];
        rgb[0].setProgress(Color.red(color));
        rgb[1].setProgress(Color.green(color));
        rgb[2].setProgress(Color.blue(color));
        callbacks().setLayoutColor(R.id.titleLayout, color | 0xFF000000);
        showing = false;
    }

    private void changed() {
        editorState.modified = true;
        show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Skips changes made by show itself. Without this they would mark the palette modified and
        // call show again from inside show.
        if (showing)
            return;
        int color = palette.colors[selectedStop];
        // Keeps the stop's alpha, but a fully transparent stop becomes opaque: alpha 0 with the
        // sliders at 255, 0, 0 gives opaque red.
        palette.colors[selectedStop] = Color.argb(Color.alpha(color) == 0 ? 255 : Color.alpha(color),
                rgb[0].getProgress(), rgb[1].getProgress(), rgb[2].getProgress());
        changed();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /** A new stop after the selected one, with its colour; the stops spread evenly again. */
    private void addStop() {
        int[] colors = Arrays.copyOf(palette.colors, palette.colors.length + 1);
        // Shifts everything after the selected stop right by one, and the next line puts a
        // duplicate of the selected colour in the gap. Stops A B C with B selected become A B B C,
        // and the selection then moves to the new B.
        System.arraycopy(palette.colors, selectedStop + 1, colors, selectedStop + 2, palette.colors.length - selectedStop - 1);
        colors[selectedStop + 1] = palette.colors[selectedStop];
        // setStops resets the positions to even spacing, so any custom positions are dropped.
        setStops(colors);
        selectedStop++;
        changed();
    }

    /** Removes the selected stop; a palette keeps two stops at least. */
    private void removeStop() {
        if (palette.colors.length <= 2)
            return;
        int[] colors = new int[palette.colors.length - 1];
        System.arraycopy(palette.colors, 0, colors, 0, selectedStop);
        // Copies the stops after the selected one, shifted left by one. For A B C D with index 3
        // selected, the first copy takes A B C, this one copies nothing, and the selection is
        // clamped to 2.
        System.arraycopy(palette.colors, selectedStop + 1, colors, selectedStop, colors.length - selectedStop);
        setStops(colors);
        selectedStop = Math.min(selectedStop, colors.length - 1);
        changed();
    }

    private void setStops(int[] colors) {
        palette.colors = colors;
        palette.positions = new float[colors.length];
        // Gives even spacing: four stops get 0, 1/3, 2/3 and 1. Both add and remove leave at least
        // two stops, so the divisor is never zero.
        for (int i = 0; i < colors.length; i++)
            palette.positions[i] = i / (float) (colors.length - 1);
        // Tells the host the new stop count before changed redraws.
        callbacks().onColorStopsChanged(colors.length);
    }
}
