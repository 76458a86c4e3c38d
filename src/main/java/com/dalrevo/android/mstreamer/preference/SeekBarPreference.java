/*
 * Preference row with a seek bar, a progress label and minimum and maximum captions, which reports
 * user moves through an OnValue listener. The setters cache their values in fields and also update
 * the views once these exist. onBindViewHolder looks up the views and pushes every cached value
 * into them, so values set before the row is shown are kept. The bar runs from 0 to max-min, and
 * reported values are shifted back up by min.
 */
package com.dalrevo.android.mstreamer.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dalrevo.android.mstreamer.R;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
	private int mProgress;
	private String mProgressText;
	private SeekBar mSeekBar;
	private boolean mAuto;

	public interface OnValue {
		void valueChanged(int value);
	}

	private OnValue changedValue;

	public void setValueListener(OnValue onValue) {
		changedValue = onValue;
	}

	public SeekBarPreference(Context context) {
		this(context, null);
	}

	public SeekBarPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setLayoutResource(R.layout.preference_seekbar);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		mSeekBar = (SeekBar) holder.findViewById(R.id.seekbar);
		currentProgrees = (TextView) holder.findViewById(R.id.progress);
		minimumProgressTitle = (TextView) holder.findViewById(R.id.minimum_progress_title);
		maximumProgressTitle = (TextView) holder.findViewById(R.id.maximum_progress_title);


		// max already holds the span from setMinMax, so setMinMax(10, 50) gives a bar of 0..40.
		mSeekBar.setMax(max);
		mSeekBar.setProgress(mProgress);
		setText(mProgressText);
		setMinimumProgressTitle(minimumProgressTitleText);
		setMaximumProgressTitle(maximumProgressTitleText);
		mSeekBar.setOnSeekBarChangeListener(this);

		// INVISIBLE hides the icon but keeps its space in the row layout.
		holder.findViewById(R.id.icon_frame).setVisibility(View.INVISIBLE);
		holder.findViewById(android.R.id.icon).setVisibility(View.INVISIBLE);
	}

	private TextView currentProgrees;

	@Override
	public void onProgressChanged(SeekBar seek, int newprog, boolean fromUser) {
		// Programmatic changes, such as those from setProgress, return here, so the listener hears
		// only user drags.
		if(!fromUser) {
			return;
		}

		mProgress = newprog;
		// With min 10, bar position 15 reports 25.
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
	/**
	 * Takes a raw bar position, not a min-offset value, and never calls the listener.
	 */
	public void setProgress(int newprog) {
		mProgress = newprog;
		if(mSeekBar != null) mSeekBar.setProgress(newprog);
	}

	public void setText(String newtext) {
		mProgressText = newtext;
		if(currentProgrees != null) currentProgrees.setText(mProgressText);
	}

	private String minimumProgressTitleText;
	public void setMinimumProgressTitle(String minimumProgressTitle) {
		this.minimumProgressTitleText = minimumProgressTitle;
		if(this.minimumProgressTitle != null) this.minimumProgressTitle.setText(minimumProgressTitle);
	}

	private String maximumProgressTitleText;
	public void setMaximumProgressTitle(String maximumProgressTitle) {
		this.maximumProgressTitleText = maximumProgressTitle;
		if(this.maximumProgressTitle != null) this.maximumProgressTitle.setText(maximumProgressTitle);
	}
	private TextView minimumProgressTitle;
	private TextView maximumProgressTitle;
	private int max;
	/**
	 * The span reaches the bar only in onBindViewHolder, so call this before the row is bound.
	 */
	public void setMinMax(int min, int max) {
		this.min = min;
		this.max = max-min;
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
		// Reads the XML default as an int, 0 when the attribute is absent.
		return a.getInt(index, 0);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		mAuto = isChecked;
		mSeekBar.setEnabled(isChecked);
	}
}
