/*
 * Seek-bar preference row like SeekBarPreference, plus an on/off switch that enables the bar and
 * is reported through OnSwithOn. Cached values are applied to the views in onBindViewHolder. The
 * bar spans 0..max-min, and user moves are reported as progress plus min.
 */
package com.dalrevo.android.mstreamer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dalrevo.android.mstreamer.R;

public class SeekBarPreferenceWithSwitch extends Preference implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {

	public interface OnSwithOn {
		void switchChanged(boolean isOn);
	}

	public interface OnValue {
		void valueChanged(int value);
	}



	private int mProgress;
	private String mProgressText;
	private SeekBar mSeekBar;
	private boolean mAuto;

	private OnSwithOn changed;
	public void setAutoSwitchListener(OnSwithOn onchanged) {
		changed = onchanged;
	}

	private OnValue changedValue;
	public void setValueListener(OnValue onValue) {
		changedValue = onValue;
	}

	public SeekBarPreferenceWithSwitch(Context context) {
		this(context, null);
	}

	public SeekBarPreferenceWithSwitch(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPreferenceWithSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setLayoutResource(R.layout.preference_seekbar_switch);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		mSeekBar = (SeekBar) holder.findViewById(R.id.seekbar);
		currentProgrees = (TextView) holder.findViewById(R.id.progress);
		onoffSwitch = (Switch) holder.findViewById(R.id.onoffswitch);

		mSeekBar.setMax(max);
		// The bar callback ignores this non-user change, so binding sends no value to OnValue.
		mSeekBar.setProgress(mProgress);
		setText(mProgressText);
		// The switch starts from the cached checked flag, not from mAuto.
		onoffSwitch.setChecked(checked);
		mSeekBar.setOnSeekBarChangeListener(this);
		onoffSwitch.setOnCheckedChangeListener(this);

		holder.findViewById(R.id.icon_frame).setVisibility(View.INVISIBLE);
		holder.findViewById(android.R.id.icon).setVisibility(View.INVISIBLE);
	}

	private TextView currentProgrees;
	private Switch onoffSwitch;

	@Override
	public void onProgressChanged(SeekBar seek, int newprog, boolean fromUser) {
		// Only user drags update mProgress and notify the listener; with min 5, bar position 20
		// reports 25.
		if(!fromUser) {
			return;
		}

		mProgress = newprog;
		if(changedValue != null) changedValue.valueChanged(mProgress + min);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seek) {
		//do nothing
	}

	@Override
	public void onStopTrackingTouch(SeekBar seek) {
		//do nothing
	}
	private int min;
	public void setProgress(int newprog) {
		mProgress = newprog;
		// Takes a raw bar position; the bar is set silently because the callback drops non-user
		// changes.
		if(mSeekBar != null) mSeekBar.setProgress(newprog);
	}

	public void setText(String newtext) {
		mProgressText = newtext;
		if(currentProgrees != null) currentProgrees.setText(mProgressText);
	}

	private int max;
	public void setMinMax(int min, int max) {
		this.min = min;
		// Stores the span, so setMinMax(20, 100) gives a bar of 0..80.
		this.max = max-min;
	}

	private boolean checked;
	public void setChecked(boolean checked) {
		// Only cached: the switch shows it at the next bind, and neither mAuto nor the listener is
		// updated here.
		this.checked = checked;
	}

	public int getProgress() {
		return mProgress;
	}

	public boolean getAuto() {
		return mAuto;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, 0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// mAuto follows the switch, and the bar is usable only while the switch is on; the
		// listener hears the new state after the bar is updated.
		mAuto = isChecked;
		mSeekBar.setEnabled(isChecked);
		if(changed != null) changed.switchChanged(isChecked);
	}
}
