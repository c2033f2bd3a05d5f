/*
 * Dispatches SignUpActivity clicks by id. The sign-up button submits and the sign-in link closes
 * the activity. The acceptance text opens the terms page, and the acceptance box refreshes the
 * button alpha; other ids do nothing.
 */
package com.tordenex.login;

import android.view.View;

import vn.icp.ebook365.R;

class SignUpClickListener implements View.OnClickListener
{
	final SignUpActivity activity;

	SignUpClickListener(SignUpActivity signUpActivity)
	{
		this.activity = signUpActivity;
	}

	@Override public void onClick(View clickedView)
	{
		if (clickedView.getId() == R.id.btn_signup)
			activity.attemptSignUp();
		else if (clickedView.getId() == R.id.txtSignIn)
			activity.finish();
		else if (clickedView.getId() == R.id.acceptance_text)
			activity.openTerms();
		else if (clickedView.getId() == R.id.cb_acceptance) 
			activity.updateSignUpButton();
		
	}
}
