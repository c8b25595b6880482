/*
 * Tests the custom preference widgets, each built in code from an attribute set rather than from
 * layout XML: the seek bar, the check box, the looping selector and the horizontal item list. Each
 * widget reads and writes default SharedPreferences under its key. Several tests therefore build a
 * second widget with the same key to prove that the stored value, and not the default, is loaded.
 * Callbacks are captured into small arrays and lists, so the tests can assert what the widget
 * reported as well as what it stored.
 */
package com.draralix.CameraApp.Preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.draralix.android.PsychedelicCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.effects.items.PaletteItem;
import app.effects.ui.PaletteAdapter;

@RunWith(RobolectricTestRunner.class)
public class PreferenceWidgetsTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The range -10..10 with default 4 gives a bar max of 20, with progress p mapped to the value
     * p - 10. For example, progress 15 gives 5. The locked argument sets sb_locked.
     */
    private Preference_Seekbar seekbar(boolean locked) {
        return new Preference_Seekbar(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sb_key, "speed")
                .addAttribute(R.attr.sb_min, "-10")
                .addAttribute(R.attr.sb_max, "10")
                .addAttribute(R.attr.sb_defaultValue, "4")
                .addAttribute(R.attr.sb_title, "Speed")
                .addAttribute(R.attr.sb_locked, String.valueOf(locked))
                .build());
    }

    @Test
    public void seekbarMapsProgressToValueAndStoresOnRelease() {
        Preference_Seekbar bar = seekbar(false);
        // A one-element array lets the lambda record the last value reported; NaN shows that
        // nothing has been reported yet.
        final float[] told = {Float.NaN};
        bar.setNotifyApp(value -> told[0] = value);
        assertEquals(20, bar.getBar().getMax());
        bar.getBar().setProgress(15);
        assertEquals(5, bar.getBarValue());
        assertEquals(5f, told[0], 0f);
        assertEquals("Speed: 5", bar.titleView.getText().toString());
        // The multiplier scales only the displayed value. Progress 17 is value 7, shown as 7 * 0.5
        // = 3.5, but the stored int is still 7.
        bar.setMultiplier(0.5f);
        bar.getBar().setProgress(17);
        assertEquals("Speed: 3.5", bar.titleView.getText().toString());
        // Moving the bar stores nothing; only the release in onStopTrackingTouch writes the value.
        assertFalse(prefs.contains("speed"));
        bar.onStopTrackingTouch(bar.getBar());
        assertEquals(7, prefs.getInt("speed", 0));

        Preference_Seekbar again = seekbar(false);
        again.start();
        assertEquals(7, again.getBarValue());
    }

    @Test
    public void lockedSeekbarForcesItsDefault() {
        // A stored 9 must be ignored by a locked bar. start() falls back to the default 4, moving
        // to progress 19 (value 9) has no effect, and the release writes 4 over the 9.
        prefs.edit().putInt("speed", 9).apply();
        Preference_Seekbar bar = seekbar(true);
        bar.start();
        assertEquals(4, bar.getBarValue());
        bar.getBar().setProgress(19);
        assertEquals(4f, bar.getProgress(), 0f);
        assertEquals(4, bar.getBarValue());
        bar.onStopTrackingTouch(bar.getBar());
        assertEquals(4, prefs.getInt("speed", 0));
        assertEquals(android.view.View.VISIBLE, bar.getLockBtn().getVisibility());
    }

    @Test
    public void checkBoxStoresAndReloadsItsValue() {
        // cb_checked gives a default of true. onFinishInflate loads the stored state, and a click
        // toggles it and stores false. A new box with the same key must then read false even
        // though its default is true.
        CheckBoxPreference box = new CheckBoxPreference(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cb_key, "grid").addAttribute(R.attr.cb_checked, "true").build());
        box.onFinishInflate();
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(prefs.getBoolean("grid", true));

        CheckBoxPreference reloaded = new CheckBoxPreference(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.cb_key, "grid").addAttribute(R.attr.cb_checked, "true").build());
        reloaded.onFinishInflate();
        assertFalse(reloaded.isChecked());
    }

    /**
     * Each item uses the same string as label and value, with a stock camera icon.
     */
    private List<PaletteItem> items(String... values) {
        List<PaletteItem> list = new ArrayList<>();
        for (String value : values) {
            PaletteItem item = new PaletteItem(value, android.R.drawable.ic_menu_camera);
            item.value = value;
            list.add(item);
        }
        return list;
    }

    @Test
    public void loopItemsCycleWrapAndFallBackToDefault() {
        // The stored "gone" is not in the list, so the selector must fall back to its default "b".
        // selectNext then goes to "c" and wraps to "a", storing the value and showing it as the
        // description.
        prefs.edit().putString("mode", "gone").apply();
        Loop_Items loop = new Loop_Items(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.li_key, "mode").addAttribute(R.attr.li_defaultValue, "b").build());
        loop.setList(items("a", "b", "c"));
        assertEquals("b", loop.selectedValue);
        Loop_Items.selectNext(loop);
        assertEquals("c", loop.selectedValue);
        Loop_Items.selectNext(loop);
        assertEquals("a", loop.selectedValue);
        assertEquals("a", prefs.getString("mode", null));
        assertEquals("a", loop.descriptionView.getText().toString());

        final List<String> picked = new ArrayList<>();
        Loop_Items placement = new Loop_Items(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.li_key, "placement").addAttribute(R.attr.li_defaultValue, "ui_right").build());
        // The placement selector loads values and names from resource arrays. The listener must
        // see the initial "ui_right" and then "ui_left" after one step, with the matching name
        // shown as the description.
        placement.setItemsFromResources(app, R.array.ui_placement_values, R.array.ui_placement_names,
                R.array.ui_placement_values, new PaletteItem.PaletteListener() {
                    @Override
                    public boolean isDisabled(PaletteItem item, int count) {
                        return false;
                    }

                    @Override
                    public void onSelected(PaletteItem item) {
                        picked.add(item.value);
                    }

                    @Override
                    public void onLongClick(PaletteItem item) {
                    }
                });
        Loop_Items.selectNext(placement);
        assertEquals(Arrays.asList("ui_right", "ui_left"), picked);
        assertEquals("Controls on the left", placement.descriptionView.getText().toString());
    }

    private Horizontal_items list(final List<String> picked, final List<String> blocked) {
        Horizontal_items view = new Horizontal_items(app, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hi_key, "palette").build());
        // The adapter is wired by hand from the view's own settings. Blue is reported as disabled,
        // selections go to picked and long-click callbacks go to blocked.
        PaletteAdapter adapter = new PaletteAdapter(app, view.key, view.title, view.summary,
                view.itemWidth, view.itemHeight, view.itemMargin, view.showLabels);
        adapter.items = items("red", "green", "blue");
        adapter.selectedItem = adapter.items.get(0);
        adapter.listener = new PaletteItem.PaletteListener() {
            @Override
            public boolean isDisabled(PaletteItem item, int count) {
                return item.value.equals("blue");
            }

            @Override
            public void onSelected(PaletteItem item) {
                picked.add(item.value);
            }

            @Override
            public void onLongClick(PaletteItem item) {
                blocked.add(item.value);
            }
        };
        view.adapter = adapter;
        view.recyclerView.setAdapter(adapter);
        return view;
    }

    private void click(PaletteAdapter adapter, int position) {
        PaletteAdapter.Holder holder = adapter.onCreateViewHolder(new FrameLayout(app), 0);
        adapter.onBindViewHolder(holder, position);
        holder.itemView.performClick();
    }

    @Test
    public void horizontalItemsSelectStoreReloadAndBlockDisabled() {
        List<String> picked = new ArrayList<>();
        List<String> blocked = new ArrayList<>();
        Horizontal_items view = list(picked, blocked);
        click(view.adapter, 1);
        assertEquals("green", view.adapter.selectedItem.value);
        assertEquals("green", prefs.getString("palette", null));

        // A plain click on the disabled "blue" is expected to reach onLongClick and leave "green"
        // selected.
        click(view.adapter, 2);
        assertEquals(Arrays.asList("blue"), blocked);
        assertEquals("green", view.adapter.selectedItem.value);

        List<String> pickedAgain = new ArrayList<>();
        Horizontal_items reloaded = list(pickedAgain, blocked);
        // A fresh list with the same key must reselect the stored "green" on start() and report it
        // once through onSelected.
        reloaded.start();
        assertEquals(Arrays.asList("green"), pickedAgain);
        assertEquals("green", reloaded.adapter.selectedItem.value);
    }
}
