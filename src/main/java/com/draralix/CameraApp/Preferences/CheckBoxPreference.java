/*
 * A check box that mirrors one boolean in shared preferences. XML attributes give the key, an
 * optional file name and a fallback state, and onFinishInflate replaces that state with the stored
 * value. Each user click tells the optional callback, then persists the new state. loadValue,
 * refresh and start re-read the stored value and always call the callback, even when nothing
 * changed. The public checked field tracks the box because setChecked is overridden to copy every
 * state change into it.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.preference.PreferenceManager;

import res.Styleable;

import com.draralix.android.PsychedelicCamera.R;

import app.analytics.Analytics;

import app.effects.ui.ManagedPanel;

public class CheckBoxPreference extends AppCompatCheckBox
implements CompoundButton.OnCheckedChangeListener, ManagedPanel {

    /**
     * Called on each user click and on every loadValue or refresh; null means no one is told.
     */
    public OnCheckedChangeCallback checkboxCallback = null;

    public interface OnCheckedChangeCallback{
        public void onValueChanged(boolean newValue);
    }

    public String prefsFileName;

    /**
     * With no file name set, this reads the app's default preferences. A named file is opened
     * private.
     */
    private SharedPreferences getSharedPreferences() {
        if(prefsFileName==null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        else
            return getContext().getSharedPreferences(prefsFileName,Context.MODE_PRIVATE);
    }

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, Styleable.checkBoxPreference, 0, 0);
        try {
            checked = ta.getBoolean(R.styleable.CheckBoxPreferenceWidget_cb_checked, false);
            key =ta.getString(R.styleable.CheckBoxPreferenceWidget_cb_key);
            prefsFileName =ta.getString(R.styleable.CheckBoxPreferenceWidget_cb_prefsFileName);
        } finally {
            ta.recycle();
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.setCustomKey("LastClick", key);
                // The box has already toggled before the click listener runs, so isChecked gives
                // the new state; the callback runs before the value is written.
                boolean new_value = ((CheckBox) v).isChecked();

                if (checkboxCallback != null)
                    checkboxCallback.onValueChanged(new_value);

                persistChecked(new_value);
            }
        });
    }

    public void persistChecked(boolean newValue) {
        try {
            SharedPreferences.Editor ed = getSharedPreferences().edit();
            ed.putBoolean(key, newValue);
            ed.apply();
        } catch(Exception e){
            Analytics.logException(e);
        }
    }

    public boolean checked;
    public final boolean loadStoredValue(boolean defVal){
        SharedPreferences sp = getSharedPreferences();
        try{
            return sp.getBoolean(key,defVal);
        } catch (Exception e ) {
            try{
                return Boolean.parseBoolean(sp.getString(key,"true"));
            }
            catch (Exception e2){

            }
        }
        return defVal;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        checked=loadStoredValue(checked);
        // The listener is attached before setChecked, but its handler is empty, so restoring state
        // here fires nothing; only clicks and loadValue or refresh reach the callback.
        setOnCheckedChangeListener(this);
        setChecked(checked);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public void setCheckboxCallback(OnCheckedChangeCallback callback) {
        checkboxCallback = callback;
    }

    public void setChecked(boolean is_checked){
        super.setChecked(is_checked);
        checked = is_checked;
    }

    public void setup() {}

    public void resetToDefault() {}

    public void loadValue() {
        setChecked(loadStoredValue(checked));
        if(checkboxCallback != null)
            checkboxCallback.onValueChanged(checked);
    }

    @Override
    public void start() {
        loadValue();
    }

    /**
     * Same steps as loadValue.
     */
    public void refresh() {
        setChecked(loadStoredValue(checked));
        if(checkboxCallback != null)
            checkboxCallback.onValueChanged(checked);
    }

    public String key;
    public void setKey(String key) {
        this.key=key;
    }
}
