/*
 * Calls attemptSignUp when Enter is released in the password field. Only that event returns true,
 * so other keys keep their default handling.
 */
package com.tordenex.login;

import android.view.KeyEvent;
import android.view.View;

class SignUpKeyListener implements View.OnKeyListener {

	final SignUpActivity activity;

	SignUpKeyListener(SignUpActivity signUpActivity) {
		this.activity = signUpActivity;
	}

	@Override public boolean onKey(View v, int keyCode, KeyEvent event) {

		boolean handled = false;

		if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
			activity.attemptSignUp();
			handled = true;
		}

		return handled;
	}
}
