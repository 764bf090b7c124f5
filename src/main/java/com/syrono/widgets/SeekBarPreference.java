package com.syrono.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * A preference storing an int from 0 to MAX (the microphone gain). A click opens a dialog with a
 * SeekBar; its OK stores the chosen value.
 */
public class SeekBarPreference extends Preference implements DialogInterface.OnClickListener
{
	public static final int MAX = 10;
	private int progress = 1;
	private SeekBar seekBar;

	public SeekBarPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		return a.getInt(index, 1);
	}

	@Override
	protected void onSetInitialValue(boolean restore, Object defaultValue)
	{
		setProgress(restore ? getPersistedInt(this.progress) : (Integer) defaultValue);
	}

	/**
	 * Clamps the value to 0..MAX, stores it and shows it as the summary.
	 */
	public void setProgress(int value)
	{
		this.progress = Math.max(0, Math.min(MAX, value));
		persistInt(this.progress);
		setSummary(String.valueOf(this.progress));
		notifyChanged();
	}

	public int getProgress()
	{
		return this.progress;
	}

	@Override
	protected void onClick()
	{
		this.seekBar = new SeekBar(getContext());
		this.seekBar.setMax(MAX);
		this.seekBar.setProgress(this.progress);
		new AlertDialog.Builder(getContext()).setTitle(getTitle()).setView(this.seekBar)
				.setPositiveButton(android.R.string.ok, this).setNegativeButton(android.R.string.cancel, null).show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		if (callChangeListener(this.seekBar.getProgress())) {
			setProgress(this.seekBar.getProgress());
		}
	}
}
