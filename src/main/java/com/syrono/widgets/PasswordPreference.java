package com.syrono.widgets;

import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * Password field of the account screen: an EditTextPreference whose field is shown plain while
 * empty and masked once a password is stored.
 */
public class PasswordPreference extends EditTextPreference
{
	public PasswordPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public PasswordPreference(Context context)
	{
		super(context);
	}

	/**
	 * True shows the typed text plain; false masks it as a password.
	 */
	public void showPasswordEnable(boolean show)
	{
		getEditText().setInputType(InputType.TYPE_CLASS_TEXT
				| (show ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
	}
}
