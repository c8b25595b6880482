package res;

import com.draralix.android.PsychedelicCamera.R;

/**
 * Attribute sets of the preference widgets; res/values/attrs.xml declares each in the index order
 * its widget reads.
 */
public class Styleable {
    /**
     * Widgets read these arrays by index, so each order must match its attrs.xml declaration.
     */
    public static final int[] preferenceSeekbar = R.styleable.Preference_Seekbar;
    public static final int[] checkBoxPreference = R.styleable.CheckBoxPreferenceWidget;
    public static final int[] horizontalItems = R.styleable.Horizontal_items;
    public static final int[] loopItems = R.styleable.Loop_Items;
}
