/*
 * Sends clicks on the submit button to ForgotPasswordView.submit; clicks on any other view id do
 * nothing.
 */
package com.tordenex.login;

import android.view.View;

import vn.icp.ebook365.R;

class ForgotPasswordClickListener implements View.OnClickListener
{
	final ForgotPasswordView view;

	ForgotPasswordClickListener(ForgotPasswordView view)
	{
		this.view = view;
	}

	@Override public void onClick(View clickedView) {
		switch(clickedView.getId()) {	
			case R.id.btn_submit:
				view.submit();
				break;

			default:
				break;
		}

	}
}
