package com.tordenex.login;

import android.view.View;

class ForgotPasswordClickListener implements View.OnClickListener
{
	final ForgotPasswordView view;

	ForgotPasswordClickListener(ForgotPasswordView view)
	{
		this.view = view;
	}

	/**
	 * No id has a case, so every click reaches default and is ignored.
	 */
	@Override public void onClick(View clickedView) {
		switch(clickedView.getId()) {	

			default:
				break;
		}

	}
}
