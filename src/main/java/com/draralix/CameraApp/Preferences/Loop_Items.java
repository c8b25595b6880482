/*
 * A tap-to-cycle selector: each tap on the main button moves to the next PaletteItem in the list,
 * wrapping at the end, and shows that item's description and icon. selectValue is the single path
 * for a new choice. It updates the views, calls the item listener and writes the value string
 * under key, into the default preferences or a private file named by prefsFileName. The list comes
 * from setList or the resource helpers, and setList immediately calls loadValue to restore the
 * stored choice. setLocked only shows or hides the lock button.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import res.Styleable;

import com.draralix.android.PsychedelicCamera.R;

import app.analytics.Analytics;

import app.effects.ui.ManagedPanel;

import app.effects.items.PaletteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Loop_Items extends LinearLayout implements ManagedPanel {


    public TextView descriptionView;
    public ImageView iconView;
    public String key = "";
    public String selectedValue = "";
    public String defaultValue = "";
    public List <PaletteItem> items ;
    public Button lockButton;


    /**
     * Told of each new selection; isDisabled decides whether it gets onSelected or onLongClick.
     */
    public PaletteItem.PaletteListener itemCallback = null;


    public String prefsFileName;

    public void setItemCallback(PaletteItem.PaletteListener itemCallback) {
        this.itemCallback = itemCallback;
    }
    /**
     * Static, so the null-list report is sent once per process for all instances, not once per
     * view.
     */
    public static boolean nullListReported=false;

    /**
     * Picks the item after the current one, wrapping around: with values A, B, C and C selected,
     * the loop ends with showNext set and A is chosen; with B selected, C is chosen. If the
     * current value is not in the list, the default is selected instead.
     */
    public static void selectNext ( Loop_Items loop_items) {
        if(loop_items.items!=null){
            boolean showNext = false;
            for (PaletteItem item : loop_items.items) {
                if (showNext) {
                    loop_items.selectValue(item.value);
                    return;
                }
                if (item.value.equals(loop_items.selectedValue)) {
                    showNext = true;
                }
            }
            if (showNext) {
                loop_items.selectValue(loop_items.items.get(0).value);
            } else {
                loop_items.selectValue(loop_items.defaultValue);
            }
        }else{
            if(!nullListReported){
                nullListReported=true;
                Analytics.logException(new NullPointerException("Null list:"+loop_items.getKey()));
            }
        }
    }

    public Loop_Items(Context context, AttributeSet attrs) {
        super(context, attrs);

        String title="";
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, Styleable.loopItems, 0, 0);

        try{
            this.key=ta.getString(R.styleable.Loop_Items_li_key);
            this.prefsFileName=ta.getString(R.styleable.Loop_Items_li_prefsFileName);
            // The values are null when the attribute is missing, which replaces the ""
            // initialisers.
            this.defaultValue=ta.getString(R.styleable.Loop_Items_li_defaultValue);
            title=ta.getString(R.styleable.Loop_Items_li_title);
        }finally {
            ta.recycle();
        }
/* inflate the layout */
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        ViewGroup layout = (ViewGroup)layoutInflater.inflate(R.layout.custom_loop_items, this);
        ImageView idMainButton;
        // Looked up on this view, this is the lock icon and it is hidden; the same local then
        // holds the main button, which also serves as the icon view.
        idMainButton= (ImageView) findViewById(R.id.idItemLock);
        idMainButton.setVisibility(GONE);

        descriptionView =(TextView) layout.findViewById(R.id.id_description);
        TextView titleView =(TextView)layout.findViewById(R.id.id_title);
        titleView.setText(title);

        idMainButton=(ImageView)layout.findViewById(R.id.idMainButton);
        iconView = idMainButton;
        idMainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.setCustomKey("LastClick", "idMainButton");
                selectNext(Loop_Items.this);
            }
        });
        lockButton = (Button) layout.findViewById(R.id.LockButton);

    }



    private String getKey() {
        return key;
    }
    public void setList(List<PaletteItem> list) {
        // The old list object is emptied in place before being replaced, so a caller still holding
        // it sees it empty.
        if (items != null)
            items.clear();
        items=list;
        // Loading right after setting the list restores the stored selection as soon as items
        // exist.
        loadValue();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setup() {
    }

    public void resetToDefault() {
        selectValue(defaultValue);
    }

    private SharedPreferences getSharedPreferences() {
        if(prefsFileName==null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        else
            return getContext().getSharedPreferences(prefsFileName,Context.MODE_PRIVATE);
    }

    public void loadValue() {
        // A read failure, such as the key holding a non-string type, falls back to the default.
        String new_value = defaultValue;
        try {
            new_value = getSharedPreferences().getString(key, defaultValue);
        } catch (Exception e) {
        }
        // If the stored value is no longer in the list, the default is tried; if that is missing
        // too, the previous selection stays.
        if (!selectValue(new_value))
            selectValue(defaultValue);
    }

    @Override
    public void start() {
        loadValue();
    }

    public void refresh() {

    }

    public void setItemsFromResources(Context context, int idValuesList, int idDescList, int idImageList, PaletteItem.PaletteListener callback){
        setItemsFromLists(context,Arrays.asList(context.getResources().getStringArray(idValuesList)), idValuesList, idDescList, idImageList, callback);
    }

    /**
     * values picks which entries to show and in what order; the three resource arrays must line up
     * by index.
     */
    public void setItemsFromLists(Context context, List<String> values, int idValues_id, int idDesc_id, int idImages_id, PaletteItem.PaletteListener callback){
        if(values==null){
            setVisibility(GONE);
        }else{
            setVisibility(VISIBLE);
            List <PaletteItem> items = new ArrayList<>();
            String [] allValues = context.getResources().getStringArray(idValues_id);
            String [] allDescriptions = context.getResources().getStringArray(idDesc_id);
            String [] allImages = context.getResources().getStringArray(idImages_id);
            setItemCallback(callback);
            int inserted = 0;
            for (String value :
                    values) {
                int pos = -1;
                for (int i = 0; i < allValues.length; i++) {
                    if (allValues[i].equals(value)) {
                        pos = i;
                        break;
                    }
                }
                // A value absent from allValues takes the entry at its own position in values:
                // with values ["x","b"] and allValues ["a","b"], x maps to index 0 and shows a's
                // description, image and value.
                if (pos == -1) {
                    pos = inserted;
                }
                inserted++;

                PaletteItem item;
                // With no type argument, each image string must carry its type in the name, such
                // as drawable/name; an unknown name yields 0, which makes getDrawable throw and
                // get logged in selectValue.
                int imageId = context.getResources().getIdentifier(allImages[pos], null, context.getApplicationContext().getPackageName());
                item = new PaletteItem(allDescriptions[pos], imageId);
                item.value = allValues[pos];
                items.add(item);
            }
            setList(items);
        }
    }

    public boolean selectValue(String value) {
        // With no list yet, every value counts as selected, so loadValue makes no fallback call
        // and nothing is stored.
        if(items== null)
            return true;
        for (PaletteItem item : items) {
            if (item.value.equals(value)) {
                // Re-selecting the current value returns early, with no callback and no write.
                if(selectedValue.equals(value))
                    return true;
                selectedValue = value;
                descriptionView.setText(item.description);
                try {
                    iconView.setImageDrawable(ContextCompat.getDrawable(getContext(), item.imageResId));
                } catch (Exception e){ Analytics.logException(e);}
                if (itemCallback != null) {
                    if(!itemCallback.isDisabled(item,items.size() ) ){
                        itemCallback.onSelected(item);
                    }else{
                        itemCallback.onLongClick(item);
                    }
                }

                // Stored under key even when the callback treated the item as disabled.
                SharedPreferences.Editor ed = getSharedPreferences().edit();
                ed.putString(key, selectedValue);
                ed.apply();
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    public void setLocked(boolean isLocked) {
        // Only the lock button's visibility changes; selection still works while locked.
        lockButton.setVisibility(isLocked ? VISIBLE : GONE);
    }


}
