/*
 * Holds an activity; LoginActivity calls show when showLinksOnLogin is true.
 */
package com.tordenex.login;

import android.app.Activity;

public class LoginLinks {
	
	private Activity activity;

	public LoginLinks(Activity activity)
	{
		this.activity = activity;
	}

	public void show() {
	}
}
