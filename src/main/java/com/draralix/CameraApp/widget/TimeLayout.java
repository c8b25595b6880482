/*
 * Supplies a time value for effects from a panel holding an infinite wheel and a checkbox. When
 * the box is checked, getTime derives time from the wall clock since construction; when it is
 * unchecked, getTime returns fallbackTime and the wheel is enabled. The wheel angle and checkbox
 * state persist in default shared preferences. loadSettings restores them at construction and on
 * start, and saveSettings writes them on stop.
 */
package com.draralix.CameraApp.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.effects.AppUtils;
import app.effects.ui.ManagedPanel;
import com.draralix.android.PsychedelicCamera.R;

public class TimeLayout extends LinearLayout implements ManagedPanel {
	
	HorizontalWheelView wheelView;
	CheckBox checkBox;
	float fallbackTime;
	long startTime;

	private final String checkBoxPrefKey="time_check_box_pref";
	private final String settingPrefKey="time_setting_pref";

	private final float defaultSetting=0;
	private final boolean defaultChecked = true;


	public TimeLayout(Context context) {
		super(context);
	}

	/**
	 * Only this constructor inflates the layout, so the other two leave wheelView and checkBox
	 * null; loadSettings checks wheelView for that reason.
	 */
	public TimeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.time_layout, this);

		wheelView = (HorizontalWheelView) layout.findViewById(R.id.time_WheelView);
		wheelView.setOnlyPositiveValues(false);
		wheelView.setEndLock(false);
		wheelView.setInfinite(true);

		TimeWheelListener listener = new TimeWheelListener(this);

		wheelView.setRadiansAngle(0);
		wheelView.setListener(null);
		wheelView.setListener(listener);
		
		listener.update();

		checkBox=(CheckBox)layout.findViewById(R.id.timeCB);
		checkBox.setOnClickListener(null);
		OnClickListener clickListener=new CheckBoxClickListener(this);
		checkBox.setOnClickListener(null);
		checkBox.setOnClickListener(clickListener);
		// Settings load before the click is replayed, so the handler sees the restored checked
		// state.
		loadSettings();
		clickListener.onClick(checkBox);
		startTime=System.currentTimeMillis();
	}

	public TimeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	final void setWheelEnabled(boolean enabled){
		wheelView.setEnabled(enabled);
	}
	
	public double getTime(){
		if(checkBox.isChecked()){
			// Elapsed milliseconds are divided by 3000, so 6000 ms after construction gives 2.0.
			return (System.currentTimeMillis()-startTime)/3000.0;
		}else{
			return fallbackTime;
		}
		
	}


	private SharedPreferences getSharedPreferences(){
		return PreferenceManager.getDefaultSharedPreferences(getContext());
	}


	public final void saveSettings() {
		SharedPreferences.Editor ed=getSharedPreferences().edit();
		ed.putBoolean(checkBoxPrefKey,checkBox.isChecked());
		ed.putFloat(settingPrefKey, (float)wheelView.getRadiansAngle());
		ed.apply();
	}

	public final void loadSettings() {
		if(wheelView!=null){
			
			// Java's % keeps the stored angle's sign and bounds its magnitude below 31.4159265, so
			// 40.0 becomes about 8.584 and -40.0 about -8.584.
			double angle = AppUtils.getFloatPref(getSharedPreferences(),settingPrefKey)%31.4159265;
			
			wheelView.setRadiansAngle(angle);
			boolean checked = AppUtils.getBooleanPref(getSharedPreferences(),checkBoxPrefKey, defaultChecked);
			checkBox.setChecked(checked);
			// The wheel can only be edited in manual mode, when the clock-driven checkbox is off.
			setWheelEnabled(! checkBox.isChecked());
		}
	}

	public final void resetSettings() {

	}

	@Override
	public void start() {
		loadSettings();
	}

	@Override
	public void stop() {
		saveSettings();
	}

}
