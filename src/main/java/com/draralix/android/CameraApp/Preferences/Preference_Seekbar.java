/*
 * Seek bar bound to one integer preference, whose range minValue to maxValue is shifted to
 * progress 0 to maxValue - minValue. Touch movement goes through onProgressChanged into setValue.
 * setValue shows the value times the multiplier in the title, passes that product to the listener,
 * then moves the bar if needed. Only onStopTrackingTouch saves, storing the unscaled currentValue.
 * loadValue and setKey feed the stored int back through setValue, and a locked bar always shows
 * and keeps the default.
 */
package com.draralix.android.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draralix.android.CameraApp.Styleable;
import com.draralix.android.PsychedelicCamera.R;

public class Preference_Seekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, Persistent {

	public int minValue = 0;
	public int maxValue = 100;
	public String defaultKey = "";
	private String title = "";
	private String key = "";
	private String summary = "";
	private boolean locked = false;
    /**
     * -1 until setValue first runs. This is the value onStopTrackingTouch stores, unscaled.
     */
    private int currentValue = -1;
    private int defaultValue = 0;
    /**
     * Scales only what is shown and sent to the listener. The stored and bar values stay unscaled.
     */
    private float multiplier = 1;
	public  SeekBar seekBar;
	private TextView titleView;
	private TextView valueText;
	private Button lockButton;
	ValueListener notifyListener = null;
	private Context context;
	String prefsName;

	public Preference_Seekbar(final Context context) {
		super(context);
	}
	
	public Preference_Seekbar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		// Styleable indices: 0 default, 1 locked, 2 key, 3 max (100 if unset), 4 min (0 if unset),
		// 5 preferences file name and 6 title.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.SeekBarPreference, 0, 0);
		try {
            key = a.getString(2);
            prefsName = a.getString(5);
            maxValue = a.getInteger(3, 100);
            minValue = a.getInteger(4, 0);
            locked = a.getBoolean(1, false);
            defaultValue = a.getInteger(0, 0);
            title = a.getString(6);
		} finally {
			a.recycle();
		}
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.prefs_seekbar, this);

		titleView = (TextView)layout.findViewById(R.id.title);
		titleView.setText(getTitle());
		valueText = (TextView)layout.findViewById(R.id.valuetext);
		seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
		seekBar.setOnSeekBarChangeListener(this);
		// For example, min 10 and max 50 give progress 0 to 40, and getBarValue adds the 10 back.
		seekBar.setMax(maxValue - minValue);
		lockButton = (Button) layout.findViewById(R.id.LockButton);

	}
	
	/**
	 * This constructor and the one-argument one leave the views null, so setValue, setTitle and
	 * setLocked would throw, while setEnabled checks for null.
	 */
	public Preference_Seekbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		if (seekBar != null)
			seekBar.setEnabled(enabled);
	}

	public int getDefault() {
		return this.defaultValue;
	}
	
	public void setDefault(final int value) {
		this.defaultValue = value;
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	private String getTitle() {
		return this.title;
	}

	public void setNotifyApp(final ValueListener listener) {
		this.notifyListener = listener;
	}
	
	public SeekBar getBar() {
		return seekBar;
	}

	int getBarValue() {
		return (seekBar.getProgress() + minValue);
	}

	void setBarValue(int value) {
		seekBar.setProgress(value - minValue);
	}

	private String getKey() {
		return this.key;
	}
	
	/**
	 * Changing the key reloads at once, so the bar jumps to the value stored under the new key.
	 */
	public void setKey(final String key) {
		this.key = key;
		loadValue();
	}
	
	public void setTitle(final String value) {
		this.title = value;
		titleView.setText(value);
	}
	
	public void setLocked(boolean value) {
		this.locked = value;
		lockButton.setVisibility(value ? VISIBLE : GONE);
	}


	@Override
	public void onProgressChanged(final SeekBar seekBar, int value, boolean fromTouch) {
		setValue(value + minValue);
	}
	
	public void setValue(int valueUnlocked) {
        int value = locked ? this.defaultValue : valueUnlocked;
        // With value 7, multiplier 2 gives 14.0, which equals its int cast and uses the integer
        // format, while multiplier 0.5 gives 3.5 and uses the float format.
        float due = value * multiplier;
        int inttest = (int) due;
        String displayValue = due == inttest ?
                getContext().getString(R.string.pref_title_int, title , (int) due)
                : getContext().getString(R.string.pref_title_float, title , due);
        titleView.setText(displayValue);

        // The listener is called before the early return, so it also fires on the echoed call that
        // setBarValue triggers through onProgressChanged.
        if (this.notifyListener != null) {
            this.notifyListener.onValueChanged(due);
        }

        // The early return stops the loop where setProgress calls onProgressChanged, which calls
        // back into setValue; a locked bar dragged off the default is still moved back.
        if(this.currentValue == value && getBarValue() == value)return;
        this.currentValue = value;
        setBarValue(value);
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
        SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences().edit();
        // Writes currentValue, which is already the default when the bar is locked.
        sharedPrefsEditor.putInt(this.getKey(), this.currentValue);
        sharedPrefsEditor.apply();
	}

    private SharedPreferences getSharedPreferences(){
        if(this.prefsName == null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        else
            return getContext().getSharedPreferences(this.prefsName, 0);
    }
	@Override
	public final void loadValue() {
        int val = this.defaultValue;
        try {
            // getInt throws if the key holds another type. The ignored exception keeps the
            // default.
            val = getSharedPreferences().getInt(this.key, this.defaultValue);
        } catch (Exception ignored) { }
        this.setValue(val);
	}

	public Button getLockBtn() {
		return lockButton;
	}

	public float getMultiplier() {
		return multiplier;
	}

	public void setMultiplier(final float multiplier) {
		this.multiplier = multiplier;
	}

	@Override
	public final void refresh() {
	}

	@Override
	public final void release() {
	}
}
