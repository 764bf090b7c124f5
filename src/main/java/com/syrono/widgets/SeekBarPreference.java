package com.syrono.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A preference storing an int from MIN to MAX (the microphone gain). The seek bar's positions 0 to
 * MAX - MIN stand for those values, so setProgress(0) gives MIN. A click opens a dialog with the
 * SeekBar; its OK stores the chosen value.
 */
public class SeekBarPreference extends Preference implements DialogInterface.OnClickListener
{
	public static final int MIN = 1;
	public static final int MAX = 10;
	private int value = MIN;
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, MIN);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		setValue(restore ? getPersistedInt(this.value) : (Integer) defaultValue);
	}

	/**
	 * Moves the bar to position progress and stores the value it stands for.
	 */
	public void setProgress(int progress)
	{
		setValue(progress + MIN);
	}

	/**
	 * Clamps the value to MIN..MAX, stores it and shows it as the summary.
	 */
	private void setValue(int value)
	{
		this.value = Math.max(MIN, Math.min(MAX, value));
		persistInt(this.value);
		setSummary(String.valueOf(this.value));
		notifyChanged();
	}

	@Override
	protected void onClick()
	{
		this.seekBar = new SeekBar(getContext());
		this.seekBar.setMax(MAX - MIN);
		this.seekBar.setProgress(this.value - MIN);
		new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(this.seekBar)
				.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (callChangeListener(this.seekBar.getProgress() + MIN)) {
			setProgress(this.seekBar.getProgress());
		}
	}
}
