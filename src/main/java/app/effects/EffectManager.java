/*
 * Collects the UI panels that effects use (palette strips, sliders, timing views) into one list
 * and drives their start, stop and release calls together. Every registration path
 * (registerEffectById, setupPaletteView, configureSeekbar and direct addEffect calls) ends in
 * addEffect, which skips nulls and panels already held. A panel registered both from an effect's
 * constructor and from its createControls therefore appears only once. The setup methods also
 * connect a palette strip to its adapter and listener, and a slider to its range, default,
 * multiplier, change listener and optional purchase lock.
 */
package app.effects;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draralix.CameraApp.Preferences.Horizontal_items;
import com.draralix.CameraApp.Preferences.Preference_Seekbar;

import java.util.ArrayList;
import java.util.List;

import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;
import app.effects.ui.ManagedPanel;
import app.effects.ui.PaletteAdapter;
import app.effects.items.PaletteItem;

public class EffectManager {

    /**
     * Shared by every effect that uses this manager; insertion order is the order in which
     * startAll, stopAll and releaseAll visit the panels.
     */
    public List<ManagedPanel> effects;

    /**
     * Used to look up slider title strings and as the host activity for purchase flows started
     * from a slider's lock button.
     */
    public Activity activity;

    public EffectManager(Activity activity) {
        effects = new ArrayList<>();
        this.activity = activity;
    }

    public void startAll() {
        // A panel's start can choose an effect, which replaces the panels: run over a copy.
        for (ManagedPanel managedPanel : new ArrayList<>(effects)) {
            managedPanel.start();
        }
    }

    public void stopAll() {
        for (ManagedPanel managedPanel : effects) {
            managedPanel.stop();
        }
    }

    public void releaseAll() {
        for (ManagedPanel managedPanel : effects) {
            managedPanel.release();
        }
    }


    /**
     * Wraps each PaletteStore entry in a PaletteItem in the store's order, then hands the list to
     * setupPaletteView, so an item's position equals its index in source.palettes.
     */
    public void setupPalettes(View view, PaletteStore source, PaletteItem.PaletteListener onSelected) {
        List<PaletteItem> paletteItems = new ArrayList<>();
        for (PaletteStore.PaletteEntry paletteEntry : source.palettes) {
            paletteItems.add(new PaletteItem(paletteEntry));
        }
        setupPaletteView(view, paletteItems, onSelected);
    }

    /**
     * The view must be a Horizontal_items, otherwise the cast throws ClassCastException; the strip
     * keeps the same list object that the adapter receives.
     */
    public void setupPaletteView(View view, List<PaletteItem> list, PaletteItem.PaletteListener onSelected) {
        Horizontal_items itemList = (Horizontal_items)view;
        itemList.items = list;
        // Numbers the items 0, 1, 2 and so on; the effects' isDisabled callbacks compare these
        // positions against an index.
        int position = 0;
        for (PaletteItem item : itemList.items) {
            item.position = position;
            ++position;
        }
        itemList.recyclerView.addItemDecoration(new DividerItemDecoration(itemList.getContext(),
                DividerItemDecoration.HORIZONTAL));
        itemList.recyclerView.setLayoutManager(new LinearLayoutManager(itemList.getContext(),
                RecyclerView.HORIZONTAL, false));
        // The adapter takes its key, title, summary, item size, margin and label visibility from
        // the strip, so those must be set on the strip before this runs.
        itemList.adapter = new PaletteAdapter(itemList.getContext(), itemList.key,
                itemList.title, itemList.summary, itemList.itemWidth, itemList.itemHeight, itemList.itemMargin, itemList.showLabels);
        itemList.adapter.listener = onSelected;
        itemList.adapter.lockable = itemList.lockable;
        PaletteAdapter paletteAdapter = itemList.adapter;
        paletteAdapter.highlightColor = itemList.highlightColor;
        paletteAdapter.items = itemList.items;
        // The first item becomes both the initial selection and the default value, so the list
        // needs at least one item; an empty list makes get(0) throw IndexOutOfBoundsException.
        paletteAdapter.selectedItem = itemList.items.get(0);
        paletteAdapter.defaultValue = paletteAdapter.selectedItem.value;
        itemList.recyclerView.setAdapter(itemList.adapter);
        itemList.adapter.notifyDataSetChanged();
        // Caps 230 at the screen height in density-independent units, then splits it across the
        // items: a 1920-pixel screen at density 3 gives a cap of 640, so 230 stays, and with 5
        // items it becomes 46.
        int height = 230;
        if (height > (int)(ScreenInfo.displayMetrics.heightPixels /
                        (float)itemList.getContext().getResources()
                                .getDisplayMetrics().density)) {
            height = (int) (ScreenInfo.displayMetrics.heightPixels /
                    (float)itemList.getContext().getResources()
                            .getDisplayMetrics().density);
        }
        if (itemList.items.size() != 0) {
            height /= itemList.items.size();
        }
        // height is not yet used.
        addEffect(itemList);
    }


    /**
     * Looks the slider up in the whole activity instead of a given view and uses multiplier 1.0;
     * purchase_id here is what configureSeekbar checks for the lock.
     */
    public Preference_Seekbar addSeekbarFromActivity(Activity instance, int id,
                                                            int title, int defaultValue,
                                                            int minValue, int maxValue,
                                                            String purchase_id, Preference_Seekbar.SeekbarChangeListener notifyApp
    ) {
        Preference_Seekbar seekbar = (Preference_Seekbar)instance.findViewById(id);
        return configureSeekbar(seekbar, title, null, defaultValue, minValue, maxValue,
                1.0f, purchase_id, notifyApp);
    }

    /**
     * Untitled slider with a caller-chosen multiplier; passing -1 as the title makes
     * configureSeekbar hide the title view.
     */
    public Preference_Seekbar addSeekbarScaled(View view, int id,
                                                         int defaultValue,
                                                         int minValue, int maxValue,
                                                         float valueMultiplier,
                                                         String purchase_id,
                                                         Preference_Seekbar.SeekbarChangeListener notifyApp
    ) {
        Preference_Seekbar seekbar = (Preference_Seekbar)view.findViewById(id);
        return configureSeekbar(seekbar, -1, null, defaultValue, minValue, maxValue,
                valueMultiplier, purchase_id, notifyApp);
    }

    /**
     * Titled slider with multiplier 1.0; the id is searched only inside view, so the slider must
     * be in that subtree.
     */
    public Preference_Seekbar addSeekbar(View view, int id,
                                                     int title, int defaultValue,
                                                     int minValue, int maxValue,
                                                     String purchase_id,
                                                     Preference_Seekbar.SeekbarChangeListener notifyApp
    ) {
        Preference_Seekbar seekbar = (Preference_Seekbar)view.findViewById(id);
        return configureSeekbar(seekbar, title, null, defaultValue, minValue, maxValue, 1.0f,
                purchase_id, notifyApp);
    }
    
    /**
     * Untitled slider with multiplier 1.0; the -1 title hides the title view.
     */
    public Preference_Seekbar addSeekbarUnit(View view, int id,
                                                     int defaultValue,
                                                     int minValue, int maxValue,
                                                     String purchase_id,
                                                     Preference_Seekbar.SeekbarChangeListener notifyApp
    ) {
        Preference_Seekbar seekbar = (Preference_Seekbar)view.findViewById(id);
        return configureSeekbar(seekbar, -1, null, defaultValue, minValue, maxValue, 1.0f,
                purchase_id, notifyApp);
    }

    /**
     * Registers the slider, then sets listener, title, range, default and multiplier, then the
     * purchase lock. Only purchase_name_id decides locking; it must not be null because isEmpty is
     * called on it, and an empty string leaves the slider unlocked.
     */
    public final Preference_Seekbar configureSeekbar(Preference_Seekbar seekbar, int title,
                                                           final String purchase_id,
                                                           int defaultValue,
                                                           int minValue, int maxValue,
                                                           float valueMultiplier,
                                                           final String purchase_name_id,
                                                           Preference_Seekbar.SeekbarChangeListener notifyApp
    ) {
        // Any exception thrown during registration is caught and dropped, so the slider is still
        // configured.
        try {
            addEffect(seekbar);
        }
        catch(Exception exception) {

        }
        seekbar.setNotifyApp(notifyApp);
        // A title of -1 sets the title view to GONE, so it takes up no space in the layout.
        if (title != -1) {
            seekbar.setTitle(activity.getString(title));
        }
        else {
            seekbar.setTitleVisible(View.GONE);
        }

        seekbar.setRange(minValue, maxValue);
        seekbar.setDefault(defaultValue);
        seekbar.setMultiplier(valueMultiplier);
        if (purchase_name_id.isEmpty()) {
            seekbar.setLocked(false);
        }
        else {
            // Purchase state is read only once, here; after that, only the lock button's
            // onPurchased callback unlocks this slider.
            boolean locked = !PurchaseManager.getInstance().isPurchased(purchase_name_id);
            seekbar.setLocked(locked);
            if (locked) {
                // A locked slider is put back to its default value, so it does not show whatever
                // it held before.
                seekbar.setValue(defaultValue);
            }
            // The button starts the purchase flow for purchase_name_id; success unlocks the slider
            // in place, and cancelling leaves it locked.
            seekbar.getLockBtn().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BillingHelper.purchase(activity, purchase_name_id, new BillingHelper.PurchaseCallback() {
                        @Override
                        public void onPurchased() {
                            seekbar.setLocked(false);
                        }

                        @Override
                        public void onCancelled() {

                        }
                    });
                }
            });
        }
        return seekbar;
    }

    /**
     * A missing id gives null, which addEffect ignores, so an effect can register ids whose views
     * are not in the activity's current layout.
     */
    public void registerEffectById(Activity activity, int id) {
        ManagedPanel managedPanel = (ManagedPanel)activity.findViewById(id);
        addEffect(managedPanel);
    }

    /**
     * The duplicate check uses the list's contains, which compares with equals; null is never
     * stored.
     */
    public void addEffect(ManagedPanel managedPanel) {
        if (effects.contains(managedPanel)) {
            return;
        }
        if (managedPanel != null) {
            effects.add(managedPanel);
        }
    }
}
