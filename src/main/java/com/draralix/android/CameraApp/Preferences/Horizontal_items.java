/*
 * Horizontal list setting that inflates a title, a value text and a RecyclerView, and leaves both
 * selection and storage to the ListAdapter placed in the public adapter field. The two-argument
 * constructor reads the entry key, preference key, default and title from attributes. loadValue
 * reads the adapter's own preferences, key and default, not this view's fields. refresh only tells
 * the RecyclerView's adapter to redraw.
 */
package com.draralix.android.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralix.android.CameraApp.Styleable;
import com.draralix.android.PsychedelicCamera.R;

import java.util.List;

public class Horizontal_items extends LinearLayout implements Persistent {
    public String summary = "";
    private String title = "";
    public String prefKey = "";
    public String defaultValue = "";
    public String entryKey;

    /**
     * Raw list with no element type, so callers must cast its items.
     */
    public List items;
    public RecyclerView recyclerView;
    public TextView valueText;

    private boolean locked = false;
    /**
     * Must be set before loadValue or setVisibleTitles is called. Both dereference it without a
     * null check.
     */
    public ListAdapter adapter;
    /**
     * -1 means nothing selected. setSelected only stores the index and does not touch the list
     * view.
     */
    private int selectedIndex = -1;

    public Horizontal_items(final Context context) {
        super(context);
    }

    public Horizontal_items(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Styleable indices: 0 is the entry key, 1 the preference key, 2 the default value and 3
        // the title.
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.Horizontal_items, 0, 0);
        try {
            prefKey = a.getString(1);
            defaultValue = a.getString(2);
            entryKey = a.getString(0);
            title = a.getString(3);
        } finally {
            a.recycle();
        }

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.custom_horizontal_list, this);
        ((TextView) layout.findViewById(R.id.title)).setText(getTitle());
        valueText = ((TextView) layout.findViewById(R.id.valuetext));
        recyclerView = (RecyclerView) layout.findViewById(R.id.idHorizontalList);
    }

    /**
     * Neither this constructor nor the one-argument one inflates the layout, so recyclerView and
     * valueText stay null here. setEnabled guards against that, but refresh does not.
     */
    public Horizontal_items(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListAdapter getAdapter() {
        return this.adapter;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        super.setEnabled(enabled);
        if (recyclerView != null)
            recyclerView.setEnabled(enabled);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void setSelected(final int index) {
        selectedIndex = index;
    }

    public int getSelected() {
        return this.selectedIndex;
    }

    private String getTitle() {
        return this.title;
    }

    private String getKey() {
        return this.prefKey;
    }

    public void setLocked(boolean value) {
        this.locked = value;
    }

    @Override
    public final void loadValue() {
        String val = adapter.defaultValue;
        // Any exception, such as the key being stored under a non-string type, is swallowed and
        // leaves the adapter's default in val.
        try {
            SharedPreferences prefs = adapter.getSharedPreferences();
            val = prefs.getString(adapter.prefKey, adapter.defaultValue);
        } catch (Exception e) { }

        // If neither the stored value nor the default matches an entry, the adapter's selection is
        // left as it was.
        if (!adapter.selectValue(val))
            adapter.selectValue(adapter.defaultValue);
    }

    @Override
    public final void refresh() {
        // Needs an adapter already attached to the RecyclerView, which can be a different object
        // from the adapter field.
        RecyclerView.Adapter adpt = recyclerView.getAdapter();
        adpt.notifyDataSetChanged();
    }

    public void setVisibleTitles(final boolean value) {
        adapter.visibleTitles = value;
    }

    @Override
    public final void release() {
    }
}
