/*
 * Single-button selector that steps through a list of ListItem entries, each with a value, label,
 * icon and lock flag. Entries come from string-array resources through setEntries, or directly
 * through setList. Either way loadValue then restores the stored choice. selectValue is the one
 * path that changes the choice: it updates the description and icon, consults the optional
 * ItemCallback and saves the value as a string preference. Clicks on the main button go to an
 * ItemClickListener built with this view, and selectNext cycles to the following entry with
 * wrap-around.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draralix.android.CameraApp.Logger;
import com.draralix.android.CameraApp.Styleable;
import com.draralix.android.PsychedelicCamera.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Loop_Items extends LinearLayout implements Persistent {
	List entries;
	private boolean locked = false;
	String defaultValue = "";
	private String prefKey = "";
	String selectedValue = "";
	private String label = "";
	String prefsName;
	private TextView titleView, description;
	private ImageView mainButton, lockIcon;
	private Button lockButton;
	ItemCallback itemCallback = null;
    /**
     * Static, so the null-list warning is logged once per process across all instances, not once
     * per view.
     */
    static boolean nullListWarned;

	public Loop_Items(final Context context) {
		super(context);
	}

	public Loop_Items(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		// Styleable indices: 0 is the default value, 1 the preference key, 2 the preferences file
		// name and 3 the label.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, Styleable.Loop_Items,
				0, 0);
		try {
			prefKey = a.getString(1);
			prefsName = a.getString(2);
			defaultValue = a.getString(0);
			label = a.getString(3);
		} finally {
			a.recycle();
		}


		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup layout = (ViewGroup)inflater.inflate(R.layout.custom_loop_items, this);
		lockIcon = (ImageView)findViewById(R.id.idItemLock);
		lockIcon.setVisibility(GONE);
		description = (TextView) layout.findViewById(R.id.id_description);		
		titleView = (TextView) layout.findViewById(R.id.id_title);
		titleView.setText(label);
		mainButton = (ImageView) layout.findViewById(R.id.idMainButton);
		mainButton.setOnClickListener(new ItemClickListener(this));
		lockButton = (Button) layout.findViewById(R.id.LockButton);
	}

	/**
	 * This constructor and the one-argument one skip inflation, so the button, text and lock views
	 * stay null and setLocked or selectValue would throw.
	 */
	public Loop_Items(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}


	final String getKey() {
		return prefKey;
	}
	
	public void setItemCallback(final ItemCallback callback) {
        itemCallback = callback;
	}
		
	public void setLocked(boolean value) {
		this.locked = value;
		lockButton.setVisibility(value ? VISIBLE : GONE);
	}

	/**
	 * Returns true whenever some entry has this value, including locked or already selected ones,
	 * and false only when none matches. A locked entry redirects to the default. That inner call
	 * passes defaultValue itself, so the identity check stops any further redirect even when the
	 * default entry is also locked.
	 */
	final boolean selectValue(final String val) {
		for (ListItem li : (List<ListItem>) this.entries) {
			if (li.value.equals(val)) {
				if (li.locked) {
                    if (val != this.defaultValue)
                        this.selectValue(this.defaultValue);
                    return true;
                }

				// Choosing the current value again neither calls the callback nor writes the
				// preference.
				if (selectedValue.equals(val))
					return true;

				selectedValue = val;

				description.setText(li.label);
				mainButton.setImageDrawable(getContext().getDrawable(li.iconId));
                String key = this.prefKey;
                // The callback runs after the text and icon have already changed, and a rejection
                // neither restores the old value nor skips the save below.
                if (this.itemCallback != null) {
                    if(this.itemCallback.accepts(li)) {
                        itemCallback.onAccepted(li);
                    }
                    else {
                        itemCallback.onRejected(li);
                    }
                }

                SharedPreferences.Editor sharedPrefsEditor = getSharedPreferences().edit();
                sharedPrefsEditor.putString(key, selectedValue);
                sharedPrefsEditor.apply();
				return true;
			}
		}
		return false;
	}

    private SharedPreferences getSharedPreferences(){
        if(this.prefsName == null)
            return PreferenceManager.getDefaultSharedPreferences(getContext());
        else
            return getContext().getSharedPreferences(this.prefsName, 0);
    }
    @Override
    public final void loadValue() {
        String val = defaultValue;
        try {
            // getString throws if the key was stored as another type. The ignored exception leaves
            // the default.
            val = getSharedPreferences().getString(prefKey, defaultValue);
        } catch (Exception ignored) { }

        // If the default is also not among the entries, the previous selection and display stay as
        // they were.
        if (!selectValue(val))
            this.selectValue(this.defaultValue);
    }

	/**
	 * Passes the whole values array as the entry list, so each resource row becomes one item in
	 * order.
	 */
	public final void setEntriesFromResources(final Context context, final int valueId, final int labelsId, final int iconsId) {
		setEntries(context, Arrays.asList(context.getResources().getStringArray(valueId)), valueId, labelsId, iconsId, null);
	}

	public final void setEntries(final Context context, final List entryValues, final int valueId, final int labelsId, final
								  int iconsId, final ItemCallback callback) {
		// A null list hides the view and keeps the old entries.
		if (entryValues == null) {
			setVisibility(GONE);
			return;
		}
		setVisibility(VISIBLE);
		
		List entries2 = new ArrayList<>();
		String[] values = context.getResources().getStringArray(valueId);
		String[] labels = context.getResources().getStringArray(labelsId);;
		String[] icons = context.getResources().getStringArray(iconsId);

		this.setItemCallback(callback);
		
		// Counts processed entries so that a value missing from the resource array takes the row
		// at its own position. For example, entries ["a", "zz"] against values ["a", "b", "c"]
		// give i = 0, then i = 1 for "zz", producing an item whose value is "b". If there are more
		// entries than rows, indexing past the arrays throws.
		int noForgotCount = 0;
		for (Object entryObject : entryValues) {
			String e = (String) entryObject;
			
			int i;
			for (i = 0; i < values.length; i++) {
				if (values[i].equals(e))
					break;
			}
			
			if (i == values.length) {
				i = noForgotCount;
			}

			noForgotCount++;
			
			// With a null type argument, each icons string must name its type itself. A name that
			// is not found gives 0.
			final int iconId = context.getResources().getIdentifier(icons[i], null, context.getApplicationContext().getPackageName());

			ListItem li = new ListItem(labels[i], iconId);
			li.value = values[i];

			entries2.add(li);
		}
		setList(entries2);
	}
	
	public void setList(final List values) {
		// The old list object is emptied, so anyone still holding it sees it empty.
		if (this.entries != null)
			this.entries.clear();
		this.entries = values;
		// selectedValue survives the swap, so if the stored value equals it, selectValue returns
		// early and the description and icon are not redrawn for the new list.
		loadValue();
	}

	// Selects the entry after the current one, wrapping around to the first
	void selectNext() {
		// For entries a, b, c, a selection of a moves to b, and c wraps round to a. A selection
		// not in the list, or an empty list, falls back to the default.
		if (entries == null) {
			if (!nullListWarned) {
				nullListWarned = true;
				Logger.logException(new NullPointerException("Null list:" + getKey()));
			}
			return;
		}
		boolean found = false;
		for (ListItem li : (List<ListItem>) entries) {
			if (found) {
				selectValue(li.value);
				return;
			}
			if (li.value.equals(selectedValue)) {
				found = true;
			}
		}
		if (found) {
			selectValue(((ListItem) entries.get(0)).value);
			return;
		}
		selectValue(defaultValue);
	}

	@Override
	public final void release() {
	}

	@Override
	public final void refresh() {
		
	}
}
