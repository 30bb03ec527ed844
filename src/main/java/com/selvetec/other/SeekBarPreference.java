package com.selvetec.other;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * An integer setting chosen with a seek bar (0 .. android:max), shown with its value and a suffix
 * (e.g. " km/h"). The value is stored as an int.
 */
public final class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int max;
	private int value;
	private String suffix = "";
	private TextView valueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix == null ? "" : suffix;
		if (valueView != null)
			valueView.setText(Integer.toString(value) + this.suffix);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		return Integer.valueOf(a.getInt(index, 0));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		int def = defaultValue instanceof Integer ? ((Integer) defaultValue).intValue() : 0;
		value = restorePersistedValue ? getPersistedInt(def) : def;
		if (!restorePersistedValue)
			persistInt(value);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		View titleView = super.onCreateView(parent);
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(titleView);
		LinearLayout row = new LinearLayout(getContext());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		SeekBar bar = new SeekBar(getContext());
		bar.setMax(max);
		bar.setProgress(value);
		bar.setOnSeekBarChangeListener(this);
		valueView = new TextView(getContext());
		valueView.setText(Integer.toString(value) + suffix);
		row.addView(bar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		row.addView(valueView);
		layout.addView(row);
		return layout;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (valueView != null)
			valueView.setText(Integer.toString(progress) + suffix);
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		int progress = seekBar.getProgress();
		if (callChangeListener(Integer.valueOf(progress))) {
			value = progress;
			persistInt(value);
			notifyChanged();
		} else {
			seekBar.setProgress(value);
		}
	}
}
