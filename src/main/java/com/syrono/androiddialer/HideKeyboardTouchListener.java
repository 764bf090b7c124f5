package com.syrono.androiddialer;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardTouchListener implements View.OnTouchListener {
	 private final Activity activity;
	 private final DialPad pad;

	 HideKeyboardTouchListener(DialPad paramDialPad, Activity activity) {
		 pad = paramDialPad;
		 this.activity = activity;
	 }

	 public final boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
		 // The touch goes to the number field first so the field still handles it. The keyboard is
		 // hidden afterwards, and the field's own result is returned.
		 boolean bool = pad.numberField.onTouchEvent(paramMotionEvent);
		 InputMethodManager localInputMethodManager = (InputMethodManager)activity.getSystemService("input_method");
		 try {
			 // Failures while hiding the keyboard are ignored, so a touch never throws here.
			 localInputMethodManager.hideSoftInputFromWindow(pad.numberField.getApplicationWindowToken(), 0);
		 } catch (Exception localException) {
		 }
		 return bool;
	 }
}
