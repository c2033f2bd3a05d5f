package com.tordenex.login;

import android.view.View;

/**
 * Built on the activity; the click listener it creates holds this view.
 */
public class ForgotPasswordView 
{

	View.OnClickListener clickListener = new ForgotPasswordClickListener(this);
	
	public ForgotPasswordView(ForgotPasswordActivity forgotPasswordActivity) {
	}

	public int getLayoutId() {
		return -1;
	}

	public void setRecoveryMode(boolean b) {
		
	}

	public void initViews() {
		
	}

	public void refresh() {
		
	}

}
