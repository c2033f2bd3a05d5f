/*
 * Calls attemptLogin when Enter is released. Only that event returns true, so key-down and other
 * keys keep their default handling.
 */
package com.tordenex.login;

import android.view.KeyEvent;
import android.view.View;

class LoginKeyListener implements View.OnKeyListener
{
	final LoginActivity activity;

	LoginKeyListener(LoginActivity loginActivity)
	{
		this.activity = loginActivity;
	}

	@Override public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;

		if (KeyEvent.KEYCODE_ENTER == keyCode &&
				KeyEvent.ACTION_UP == event.getAction()) {
			activity.attemptLogin();
			handled = true;
		}
		return handled;
	}
}
