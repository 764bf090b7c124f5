/*
 * Passes each touch to the dial pad's number field and then hides the soft keyboard. It returns
 * the field's own touch result, so the field still handles the touch while no keyboard appears.
 */
package com.syrono.androiddialer;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardTouchListener implements View.OnTouchListener {
	 private final Activity activity;
	 private final DialPad pad;

	 HideKeyboardTouchListener(DialPad pad, Activity activity) {
		 this.pad = pad;
		 this.activity = activity;
	 }

	 public final boolean onTouch(View v, MotionEvent event) {
		 boolean handled = pad.numberField.onTouchEvent(event);
		 InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		 // Errors while hiding the keyboard are swallowed, so the field's touch result is still
		 // returned.
		 try {
			 inputMethodManager.hideSoftInputFromWindow(pad.numberField.getApplicationWindowToken(), 0);
		 } catch (Exception e) {
		 }
		 return handled;
	 }
}
