/*
 * A titled horizontal list of palette items. The constructor reads key, summary, default value,
 * title and item sizes from XML, inflates custom_horizontal_list into itself and finds the title,
 * value text and RecyclerView. Selection, storage and the adapter come from outside. loadValue and
 * start restore the stored choice through the adapter's own key, default and preferences, while
 * resetToDefault applies this view's defaultValue, and refresh only redraws the list.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.effects.items.PaletteItem;
import app.effects.ui.PaletteAdapter;

import res.Styleable;

import com.draralix.android.PsychedelicCamera.R;

import app.analytics.Analytics;

import app.effects.ui.ManagedPanel;

import java.util.List;

public class Horizontal_items extends LinearLayout implements ManagedPanel {


    public PaletteAdapter adapter;
    public String title = "";
    public boolean showLabels = true;
    public boolean lockable;
    public int highlightColor = 0xFFFFD54F;

    public TextView valueView;
    public TextView titleView;
    public RecyclerView recyclerView;
    public String key = "";
    public String summary="";
    public String defaultValue;
    public Horizontal_items(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The sizes fall back to 48, 48 and 52 when they are not set.
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, Styleable.horizontalItems, 0, 0);

        try{
            // getString returns null for a missing attribute, so the "" initialisers of key,
            // summary and title are then replaced by null.
            this.key=ta.getString(R.styleable.Horizontal_items_hi_key);
            this.summary=ta.getString(R.styleable.Horizontal_items_hi_summary);
            defaultValue=ta.getString(R.styleable.Horizontal_items_hi_defaultValue);
            title=ta.getString(R.styleable.Horizontal_items_hi_title);
            itemHeight = ta.getInt(R.styleable.Horizontal_items_hi_itemHeight, 48);
            itemWidth = ta.getInt(R.styleable.Horizontal_items_hi_itemWidth, 48);
            itemMargin = ta.getInt(R.styleable.Horizontal_items_hi_itemMargin, 52);

        }finally {
            ta.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        // Inflating with this as root attaches the layout's children to this view and returns
        // this, so the lookups below search this view.
        ViewGroup hlayoutInner = (ViewGroup)layoutInflater.inflate(R.layout.custom_horizontal_list, this);
        titleView = (TextView) hlayoutInner.findViewById(R.id.title);
        // titleView must be found before setTitle, which dereferences it.
        this.setTitle(title);
        valueView = (TextView) hlayoutInner.findViewById(R.id.valuetext);
        recyclerView = (RecyclerView)hlayoutInner.findViewById(R.id.idHorizontalList);

    }


    public List<PaletteItem> items;
    public void setLocked(boolean locked) {
    }

    public void resetToDefault() {
        // Uses the adapter field, which must be assigned by the caller first, or this throws.
        // Only resetToDefault and loadValue use that field, while refresh and getAdapter use
        // recyclerView's adapter.
        adapter.selectValue(defaultValue);
        adapter.notifyDataSetChanged();
    }

    public void loadValue() {
            boolean ret = false;
            // A read failure leaves the adapter's default in place.
            String current_value = adapter.defaultValue;
            try {
                current_value = adapter.getSharedPreferences().getString(adapter.key, adapter.defaultValue);
            } catch (Exception e) { }
            // When the stored value matches no item, only a log line is written; no second attempt
            // with the default is made here.
            ret = adapter.selectValue(current_value);
            if(!ret)
                Analytics.log("Item not set");


    }


    /**
     * Raw integers from the XML attributes; no unit conversion happens in this class.
     */
    public int itemWidth=0;
    public int itemHeight=0;
    public int itemMargin=0;


    private String getKey() {
        return key;
    }
    public void refresh() {
        // Only redraws the rows; unlike loadValue it reads nothing from storage, and it needs an
        // adapter already set on the RecyclerView.
        recyclerView.getAdapter().notifyDataSetChanged();

    }

    public PaletteAdapter getAdapter() {
        return (PaletteAdapter)recyclerView.getAdapter();
    }

    @Override
    public void start() {
        loadValue();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setup() {
    }

    public void setVisibleTitles(boolean visible) {
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // The null check covers a call made before the constructor has found the list view.
        if(recyclerView!=null)
            recyclerView.setEnabled(enabled);
    }
    public void setTitle(String title){
        titleView.setText(title);
    }
}
