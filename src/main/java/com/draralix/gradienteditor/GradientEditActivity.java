/*
 * Lets the user pick, create, edit, delete and reset gradient palettes held in the shared
 * SharedState.activePalettes store. onCreate makes sure at least one palette exists, gives the
 * first one to a GradientEditorFragment and binds the store to the horizontal palette list through
 * EffectManager. Selecting a list entry sets selectedPaletteIndex, and the save and delete
 * handlers then use that index to address the store, so list position and store index must stay
 * aligned. Each mutating action rebinds or refreshes the list, reloads the fragment's palette and
 * clears the editor's modified flag, which onBackPressed checks before leaving. Without the
 * full-version purchase, adding palettes is capped and list entries can be disabled.
 */
package com.draralix.gradienteditor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.effects.EffectManager;
import app.effects.PaletteStore;
import app.effects.SharedState;
import app.effects.billing.PurchaseManager;
import app.effects.items.PaletteItem;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.android.PsychedelicCamera.R;

import common.ActivityHelper;

import java.util.Objects;

import palette.PaletteActions;

import ui.ScrollToPositionTask;

/**
 * Editor for the shared palette list in SharedState.activePalettes; every change is saved to storage
 * right away.
 */
public class GradientEditActivity extends AppCompatActivity
        implements PaletteActions, GradientEditorFragment.Callbacks {

    public static final int DEFAULT_RESULT_CODE = 0;
    /**
     * Created in onCreate and kept for the life of the activity; the select, add, delete and reset
     * paths all reload its palette.
     */
    public GradientEditorFragment editorFragment;
    public Horizontal_items palettesView;
    /**
     * Index into SharedState.activePalettes.palettes of the palette being edited; the delete
     * handler clamps it back into range after a removal.
     */
    public int selectedPaletteIndex;
    /**
     * Captured in onCreate before any palette is added, then used as the base of the free-version
     * add limit and of isDisabled's threshold.
     */
    public int originalPaletteCount; //number of original palettes
    /**
     * Built in the constructor, before onCreate, and called again through setupPalettes after each
     * change to the list's length or contents to rebuild the view.
     */
    public EffectManager paletteBinder;

    public GradientEditActivity() {

        paletteBinder = new EffectManager(this);

    }

    /**
     * Passed to every setupPalettes call, so the rebuilt list keeps the same long-press, disable
     * and select behaviour.
     */
    public PaletteItem.PaletteListener paletteListener = new PaletteItem.PaletteListener() {
        @Override
        public void onLongClick(PaletteItem item) {

            // Shown on any long press, without checking purchase state.
            Toast.makeText(GradientEditActivity.this, "Buy the full version to edit all palettes", Toast.LENGTH_LONG).show();

        }

        @Override
        public boolean isDisabled(PaletteItem item, int pos) {
            // An entry stays enabled when its position is below pos minus originalPaletteCount
            // plus 3. For example, with pos 10 and 8 originals, positions 0 to 4 are enabled and
            // position 5 onward depend on the purchase.
            if (item.position < pos - originalPaletteCount + 3)
                return false;
            return !PurchaseManager.getInstance().isPurchased(SharedState.fullVersionProductId);
        }

        @Override
        public void onSelected(PaletteItem item) {
            try {

                // The selected index must match the list position, since saves and deletes use it
                // to address SharedState.activePalettes.palettes.
                selectedPaletteIndex = item.position;
                editorFragment.setPalette
                        (SharedState.activePalettes.palettes.get(selectedPaletteIndex));

                // Loading a palette counts as unmodified, so going back right after a selection
                // does not prompt.
                editorFragment.getEditorState().modified = false;

            } catch (Exception e) {
                // An out-of-range position lands here and is only logged, and selectedPaletteIndex
                // has already been changed by then.
                Analytics.logException(e);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this);

        setContentView(R.layout.grandient_editor_activity);


        originalPaletteCount = SharedState.originalPalettes.palettes.size();

        selectedPaletteIndex = 0;

        // The fragment's palette field is set directly below, before the transaction attaches the
        // fragment, rather than through setPalette.
        editorFragment = new GradientEditorFragment();

        // A missing store is replaced with an empty PaletteStore so the indexing below has
        // something to work on.
        if (SharedState.activePalettes == null) {
            SharedState.activePalettes = new PaletteStore();
            Analytics.log("Active palettes is null");
        }

        // An empty store gets one default "My Palette" entry at index 0, so the get below always
        // finds an element. The Exception is created only so a stack trace can be logged.
        if (SharedState.activePalettes.palettes.size() == 0) {
            Exception e = new Exception();
            try {
                Analytics.log("Called gradient editor without palettes");
                Analytics.logException(e);
            } catch (Exception ignored) {
            }
            SharedState.activePalettes.palettes.add(selectedPaletteIndex,
                    SharedState.activePalettes.new PaletteEntry("My Palette"));
        }

        editorFragment.palette = SharedState.activePalettes.palettes.get(selectedPaletteIndex);


        // load the fragment
        GradientEditorFragment fragment = editorFragment;
        String tag = "fragment";

        // fragment manager
        final FragmentManager fMgr = getSupportFragmentManager();

        // create a transaction
        FragmentTransaction ft = fMgr.beginTransaction();

        ft.replace(R.id.container, fragment, tag);

        // commit is asynchronous, so the fragment's view may not exist yet when onCreate returns.
        ft.commit();

        findViewById(R.id.titleLayout).setVisibility(View.GONE);

        ActionBar mActionBar = getSupportActionBar();
        // Fails fast when the theme provides no action bar.
        Objects.requireNonNull(mActionBar);
        mActionBar.setBackgroundDrawable(new ColorDrawable(
                ContextCompat.getColor(this, R.color.app_color)));

        palettesView = (Horizontal_items) findViewById(R.id.idPalettes);
        // Binding comes last, after palettesView is found and the store is known to be non-empty.
        paletteBinder.setupPalettes(palettesView, SharedState.activePalettes, paletteListener);

    }

    /**
     * Click handler that inserts a new default palette at the front of the list, selects it, loads
     * it into the editor and saves the store.
     */
    public void addGradient(View v) {

        if (SharedState.activePalettes.palettes == null)
            return;

        // Without the purchase, adding is refused once the list holds originalPaletteCount plus
        // freeExtraPalettes entries. For example, 8 originals and 2 free extras refuse the add at
        // size 10, so the list can grow to at most 10.
        if (!PurchaseManager.getInstance().isPurchased(SharedState.fullVersionProductId)) {

            if (SharedState.activePalettes.palettes != null &&
                    SharedState.activePalettes.palettes.size() >= originalPaletteCount + SharedState.freeExtraPalettes) {

                if (SharedState.freeExtraPalettes == 0) {
                    Toast.makeText(this, "Buy the full version to add your own palettes", Toast.LENGTH_LONG).show();
                } else if (SharedState.freeExtraPalettes == 1) {
                    Toast.makeText(this, "With the free version you can have only one extra palette", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, "With the free version you can have up to " + SharedState.freeExtraPalettes + " extra palettes", Toast.LENGTH_LONG).show();
                }

                return;
            }
        }

        // Inserting at index 0 shifts every existing palette up by one, which is why the selection
        // is reset to 0 instead of kept.
        SharedState.activePalettes.palettes.add(0,
                SharedState.activePalettes.new PaletteEntry("My Palette"));


        paletteBinder.setupPalettes(palettesView, SharedState.activePalettes, paletteListener);
        // Selection here is by name, so it relies on the same default name used for the new entry.
        palettesView.getAdapter().selectByName("My Palette");

        selectedPaletteIndex = 0;


        editorFragment.setPalette(SharedState.activePalettes.palettes.get(0));

        editorFragment.getEditorState().modified = false;

        // The scroll is posted so it runs on a later pass of the UI thread, after the list has
        // been rebuilt.
        palettesView.recyclerView.post(new ScrollToPositionTask(palettesView, selectedPaletteIndex));

        // A failed save keeps the new palette in memory and only shows a toast.
        if (!SharedState.activePalettes.save(this)) {
            Toast.makeText(GradientEditActivity.this,"Failed to save new palette", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onColorStopsChanged(int colorStops) {

    }

    /**
     * The id must name a LinearLayout in this activity's layout, or the cast fails.
     */
    @Override
    public void setLayoutColor(int view, int rgb) {
        ((LinearLayout)findViewById(view)).setBackgroundColor(rgb);
    }


    /**
     * Copies the fragment's colors and positions into the store entry at selectedPaletteIndex,
     * saves the store, refreshes the list and clears the modified flag.
     */
    @Override
    public void onSavePalette() {

        if (SharedState.activePalettes.palettes == null)
            return;

        // The fields are assigned by reference, so afterwards the store entry and the fragment's
        // palette hold the same objects.
        SharedState.activePalettes.palettes.
                get(selectedPaletteIndex).
                colors = editorFragment.palette.colors;

        SharedState.activePalettes.palettes.
                get(selectedPaletteIndex).
                positions = editorFragment.palette.positions;

        if (!SharedState.activePalettes.save(GradientEditActivity.this)) {
            Toast.makeText(GradientEditActivity.this,"Failed to save palettes ", Toast.LENGTH_SHORT).show();
        }

        // The list is only notified, not rebuilt, because the number of entries has not changed.
        palettesView.getAdapter().notifyDataSetChanged();

        editorFragment.getEditorState().modified = false;
    }




    @Override
    public void onBackPressed() {

        // Confirmation is asked only while the editor reports unsaved changes, and Cancel leaves
        // the activity open.
        if (editorFragment.getEditorState().modified) {
            AlertDialog dialog = new AlertDialog.Builder(this)
                    .setTitle("Unsaved changes.")
                    .setMessage("Your changes are not saved, are you sure you want to discard them?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Discard", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getOnBackPressedDispatcher().onBackPressed();
                        }

                    })
                    .create();
            dialog.show();

        } else {
            getOnBackPressedDispatcher().onBackPressed();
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

                        if (SharedState.activePalettes.palettes == null)
                            return;

                        // The last remaining palette is never removed, so the store never becomes
                        // empty through deletion.
                        if (SharedState.activePalettes.palettes.size() == 1)
                            return;

                        SharedState.activePalettes.palettes.remove(selectedPaletteIndex);

                        paletteBinder.setupPalettes(palettesView, SharedState.activePalettes, paletteListener);
                        // Clamp after removal. Deleting index 4 of 5 leaves size 4 and moves the
                        // selection to 3; for any other index, the next palette moves into the
                        // same slot and stays selected.
                        if (selectedPaletteIndex >= SharedState.activePalettes.palettes.size()) {
                            selectedPaletteIndex = SharedState.activePalettes.palettes.size() - 1;
                        }
                        if (!SharedState.activePalettes.save(GradientEditActivity.this)) {
                            Toast.makeText(GradientEditActivity.this,"Failed to save palette", Toast.LENGTH_SHORT).show();
                        }
                        // The adapter selection and the scroll use the clamped index, so they
                        // match the palette loaded into the editor below.
                        palettesView.getAdapter().select(selectedPaletteIndex);
                        palettesView.recyclerView.post(new ScrollToPositionTask(palettesView, selectedPaletteIndex));

                        editorFragment.setPalette(SharedState.activePalettes.palettes.get(selectedPaletteIndex));

                        editorFragment.getEditorState().modified = false;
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

                        // drop the saved palettes files
                        GradientEditActivity.this.deleteFile("palettes");
                        // Removes the stored palette files under both names before the store is
                        // replaced by a clone of originalPalettes. The reset store is not saved
                        // here, so the files stay absent until the next save.
                        GradientEditActivity.this.deleteFile("palettes.json");
                        SharedState.activePalettes = SharedState.originalPalettes.clone();

                        // This guard gives the editor one palette to load even when the originals
                        // are empty.
                        if (SharedState.activePalettes.palettes.size() == 0) {
                            SharedState.activePalettes.palettes.add(0,
                                    SharedState.activePalettes.new PaletteEntry("My Palette"));
                        }

                        // The selection returns to the first entry, matching the palette loaded
                        // into the fragment below.
                        selectedPaletteIndex = 0;

                        editorFragment.setPalette(SharedState.activePalettes.palettes.get(0));

                        editorFragment.getEditorState().modified = false;

                        paletteBinder.setupPalettes(palettesView, SharedState.activePalettes, paletteListener);

                        palettesView.getAdapter().notifyDataSetChanged();
                    }
                }).show();

    }
}
