/*
 * Check box bound to one boolean in shared preferences. The two-argument constructor reads the
 * default state, the key and an optional preferences file name from XML attributes. After
 * inflation the stored value replaces that default, and from then on each check change is written
 * back under the key. The other two constructors read no attributes, so key and prefsName stay
 * null. loadValue and refresh both just re-read the stored value.
 */
package com.draralix.android.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.support.v7.widget.al;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.draralix.android.CameraApp.Logger;
import com.draralix.android.CameraApp.Styleable;

public class CheckBoxPreference extends al implements CompoundButton.OnCheckedChangeListener, Persistent{
	boolean checked;
    String key;
    String prefsName;

	 public CheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Styleable indices: 0 is the default checked state, 1 the key and 2 the preferences file
		// name.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.CheckBoxPreference, 0, 0);
	      try {
	          checked = a.getBoolean(0, false);
	          key = a.getString(1);
              prefsName = a.getString(2);
	      } finally {
	          a.recycle();
	      }
	}
	
	public CheckBoxPreference(Context context) {
		super(context, null);
	}
	
	public CheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
	 @Override
	    protected void onFinishInflate() {
	        super.onFinishInflate();
	        // The XML default becomes the fallback for the stored read, and the listener is
	        // attached only afterwards.
	        checked = readStoredValue(checked);
	       
	        setOnCheckedChangeListener(this);
	        setChecked(checked);
	}
	 private boolean readStoredValue(final boolean defaultValue) {
	        return Logger.readBoolean(getSharedPreferences(), key, defaultValue);
	    }
    private SharedPreferences getSharedPreferences(){
        // A null file name uses the app's default preferences. Otherwise the named file is opened
        // with mode 0, which is private.
        if(this.prefsName == null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        else
            return getContext().getSharedPreferences(this.prefsName, 0);
    }
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		checked = isChecked;
		
		 boolean val = checked;
         SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences().edit();
         sharedPrefsEditor.putBoolean(key, val);
         sharedPrefsEditor.apply();
	}

	@Override
	public final void release() {		
	}

	@Override
	public final void loadValue() {
		refresh();	
	}

	@Override
	public final void refresh() {
		// The current checked state is the fallback, so a missing key keeps what is on screen.
		checked = readStoredValue(checked);

		setChecked(checked);
	}

}
