package com.syrono.androiddialer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.syrono.fourgcall.R;

/**
 * The dialer's key pad: twelve keys that append their label to the number field and a delete key
 * that removes the last character. The field keeps the soft keyboard hidden
 * (HideKeyboardTouchListener), so the pad is the only way to type.
 */
final class DialPad implements View.OnClickListener {
	private static final int[] KEY_IDS = { R.id.dialer_key_0, R.id.dialer_key_1, R.id.dialer_key_2,
			R.id.dialer_key_3, R.id.dialer_key_4, R.id.dialer_key_5, R.id.dialer_key_6,
			R.id.dialer_key_7, R.id.dialer_key_8, R.id.dialer_key_9, R.id.dialer_key_star,
			R.id.dialer_key_hash };

	final EditText numberField;
	final Button[] keys = new Button[KEY_IDS.length];
	final Button deleteButton;

	DialPad(Activity activity) {
		this.numberField = (EditText) activity.findViewById(R.id.dialer_number_field);
		this.numberField.setOnTouchListener(new HideKeyboardTouchListener(this, activity));
		for (int i = 0; i < KEY_IDS.length; i++) {
			this.keys[i] = (Button) activity.findViewById(KEY_IDS[i]);
			this.keys[i].setOnClickListener(this);
		}
		this.deleteButton = (Button) activity.findViewById(R.id.dialer_delete_button);
		this.deleteButton.setOnClickListener(this);
	}

	/** The typed number, trimmed; "" when nothing is typed. */
	String getNumber() {
		return this.numberField.getText().toString().trim();
	}

	@Override
	public void onClick(View view) {
		CharSequence text = this.numberField.getText();
		if (view == this.deleteButton) {
			if (text.length() > 0) {
				this.numberField.setText(text.subSequence(0, text.length() - 1));
			}
		} else {
			this.numberField.append(((Button) view).getText());
		}
		this.numberField.setSelection(this.numberField.getText().length());
	}
}
