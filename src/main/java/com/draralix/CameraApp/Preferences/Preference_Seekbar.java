/*
 * A titled seek bar for an integer preference between min and max. The bar itself runs from 0 to
 * max-min, and every conversion adds or subtracts min. setValue is the central step: it applies
 * the lock, scales the value by multiplier for the title text and the listener, and moves the bar
 * only when needed, while onProgressChanged feeds bar moves back into it. The value is written to
 * shared preferences under key only when a touch drag ends, and loadValue, start and setKey read
 * it back.
 */
package com.draralix.CameraApp.Preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import res.Styleable;

import com.draralix.android.PsychedelicCamera.R;

import app.analytics.Analytics;

import app.effects.ui.ManagedPanel;

public class Preference_Seekbar extends LinearLayout implements SeekBar.OnSeekBarChangeListener, ManagedPanel
{
    public SeekbarChangeListener notifyCallback = null;
    public interface SeekbarChangeListener{
        public void onValueChanged(float progressInPercent);
    }
    public int max=100;
    public int min=0;
    public String title="";
    public String key = "";

    public boolean locked = false;
    public SeekBar seekBar;
    public Button lockButton;
    /**
     * Last value passed to setValue; onStopTrackingTouch saves this field.
     */
    public int currentValue = -1;

    /**
     * The bar is reset to defaultValue, not the current value: with min -50, max 50 and default 0,
     * the bar max becomes 100 and its progress 50.
     */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;

        if(seekBar!=null) {
            seekBar.setMax(max - min);
            seekBar.setProgress(defaultValue - this.min);
        }
    }
    public void setTitleVisible(int visible){
        titleView.setVisibility(visible);
    }
    public TextView titleView;

    public int defaultValue=0;



    public String prefsFileName;

    private SharedPreferences getSharedPreferences() {
        if(prefsFileName==null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        else
            return getContext().getSharedPreferences(prefsFileName,Context.MODE_PRIVATE);
    }

    public Preference_Seekbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, Styleable.preferenceSeekbar, 0, 0);

        try{
            this.key=ta.getString(R.styleable.Preference_Seekbar_sb_key);
            this.prefsFileName=ta.getString(R.styleable.Preference_Seekbar_sb_prefsFileName);
            // A missing attribute keeps the field's default.
            this.max=ta.getInteger(R.styleable.Preference_Seekbar_sb_max,max);
            this.min=ta.getInteger(R.styleable.Preference_Seekbar_sb_min,min);
            this.locked=ta.getBoolean(R.styleable.Preference_Seekbar_sb_locked, false);
            this.defaultValue = ta.getInteger(R.styleable.Preference_Seekbar_sb_defaultValue,0);
            this.title=ta.getString(R.styleable.Preference_Seekbar_sb_title);
        }finally {
            ta.recycle();
        }

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        ViewGroup layout = (ViewGroup)layoutInflater.inflate(R.layout.prefs_seekbar, this);


        /* title view*/
        titleView = (TextView) layout.findViewById(R.id.title);
        // title is null when the attribute is missing.
        titleView.setText(getTitle());

        TextView valueView;
        valueView = (TextView)layout.findViewById(R.id.valuetext);

        seekBar = (SeekBar)layout.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // Bar max and progress are offsets from min: min 10, max 60 and default 20 give a bar max
        // of 50 and a progress of 10.
        seekBar.setMax(max-min);
        seekBar.setProgress(defaultValue-min);
        lockButton = (Button) layout.findViewById(R.id.LockButton);
        lockButton.setVisibility(locked?VISIBLE:GONE);
    }
    public float multiplier = 1;
    public float scaledValue;
    /**
     * Returns the last scaled value from setValue, not the raw bar position.
     */
    public float getProgress() {return scaledValue;}
    public void setMultiplier(float multiplier) {
        this.multiplier = multiplier;
    }
    public float getMultiplier() {
        return multiplier;
    }
    public int getDefault() {
        return defaultValue;
    }
    public void setDefault(int defaultValue) {
        this.defaultValue = defaultValue;
    }
    private String getTitle() {
        return title;
    }

    private String getKey() {
        return key;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }


    public void resetToDefault() {
        setValue(defaultValue);
    }

    public void loadValue() {
        int new_value = defaultValue;
        try {
            new_value = getSharedPreferences().getInt(key, defaultValue);
        } catch (Exception e) {
        }
        setValue(new_value);
    }

    @Override
    public void start() {
        loadValue();
    }

    public void refresh() {

    }


    public void setValue(int i) {
        // While locked, every request is replaced by defaultValue, including bar drags, which are
        // then pulled back to the default.
        if(locked)
            i=defaultValue;

        scaledValue = i * multiplier;
        String scaledString;

        // Whole results use the integer format: with multiplier 0.5, an input of 4 shows as 2,
        // while 3 shows as 1.5 with the float format.
        if(scaledValue == (int)scaledValue)
            scaledString = getContext().getString(R.string.pref_title_int, title, (int) scaledValue);
        else
            scaledString = getContext().getString(R.string.pref_title_float,title, scaledValue);

        if(titleView != null)
            titleView.setText(scaledString);
        if(notifyCallback != null)
            notifyCallback.onValueChanged(scaledValue);

        // The title and callback are updated first, and then the bar is moved only when the value
        // or the bar differs. This stops setBarValue from looping through onProgressChanged.
        if(currentValue==i && getBarValue()==i)return;
            // currentValue is set before the bar moves, so the nested onProgressChanged call into
            // setValue finds both matching and returns; the title and listener still run a second
            // time.
            currentValue=i;
        setBarValue(i);
    }

    public int getBarValue() {
        // Reads the bar back in value terms by adding min to its progress.
        return seekBar.getProgress() + min;
    }
    public SeekBar getBar() {return seekBar;}


    public Button getLockBtn() {
        return lockButton;
    }
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if(seekBar != null)
            seekBar.setEnabled(enabled);
    }

    public void setKey(String value){
        key = value;
        // Changing the key re-reads the stored value for the new key and applies it at once.
        int new_value = defaultValue;
        try {
            new_value = getSharedPreferences().getInt(key, defaultValue);
        } catch (Exception e) {
        }

        setValue(new_value);

    }

    public void setLocked(boolean isLocked) {
        locked = isLocked;
        // lockButton is null only before the constructor finds it.
        if(lockButton!=null) lockButton.setVisibility(locked?VISIBLE:GONE);
    }

    public void setNotifyApp(SeekbarChangeListener cb) {
        notifyCallback = cb;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and programmatic moves alike; fromUser is not checked, so each step
        // updates the title and listener but nothing is saved here.
        setValue(progress + min);

    }
    public void setBarValue(int progress){
        if(seekBar != null)
            seekBar.setProgress(progress -min);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            SharedPreferences.Editor ed = getSharedPreferences().edit();
            // Saves only after a drag ends; values set from code through setValue or loadValue are
            // not written here.
            ed.putInt(getKey(), currentValue);
            ed.apply();
        } catch(Exception e){
            Analytics.logException(e);
        }
    }

    public void setTitle(String s) {
        title=s;
        if(titleView!=null)
            titleView.setText(s);
    }

    public void setup() {}
}
