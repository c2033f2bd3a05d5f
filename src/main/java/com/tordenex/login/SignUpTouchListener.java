/*
 * Opens the date picker when a touch on the birth date field is released. It returns true for
 * every event, so the field's own touch handling never runs.
 */
package com.tordenex.login;

import android.view.MotionEvent;
import android.view.View;

class SignUpTouchListener implements View.OnTouchListener {
	final SignUpActivity activity;

	SignUpTouchListener(SignUpActivity signUpActivity) {
		this.activity = signUpActivity;
	}

	@Override public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_UP)
			activity.showDatePicker();
		return true;
	}
}
