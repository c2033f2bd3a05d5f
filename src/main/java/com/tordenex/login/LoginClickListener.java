/*
 * Single click handler for LoginActivity that dispatches on the clicked view's id; unknown ids do
 * nothing.
 */
package com.tordenex.login;

import android.view.View;

import vn.icp.ebook365.R;

class LoginClickListener implements View.OnClickListener
{
	final LoginActivity activity;

	LoginClickListener(LoginActivity loginActivity)
	{
		this.activity = loginActivity;
	}

	@Override public void onClick(View clickedView)
	{
		switch(clickedView.getId()) {
			case R.id.cb_show_password:
				activity.togglePasswordVisibility(clickedView);
				break;
			case R.id.btn_login:
				activity.attemptLogin();
				break;
			case R.id.txtForgotPassword:
				activity.openForgotPassword();
				break;
			case R.id.txtSignUp:
				activity.openSignUp();
				break;
			case R.id.altServiceURLSetting:
				// Toggles the server address row between VISIBLE and INVISIBLE, so the hidden row
				// keeps its space. Any other state, GONE included, becomes VISIBLE.
				if (activity.serverAddressLayout.getVisibility() == View.VISIBLE)
				{
					activity.serverAddressLayout.setVisibility(View.INVISIBLE);
				}
				else
				{
					activity.serverAddressLayout.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
		}
	}
}
