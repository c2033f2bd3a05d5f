package com.tordenex.login;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.facade.AppFacade;

import vn.icp.ebook365.R;

/**
 * Built on the activity; the click listener it creates holds this view.
 * Outside recovery mode the screen asks for the user name and requests a recovery link; in
 * recovery mode (opened from that link) it asks for the new password twice and resets it with the
 * link's recovery code. The results come back to LoginViewMediator as notifications.
 */
public class ForgotPasswordView 
{

	View.OnClickListener clickListener = new ForgotPasswordClickListener(this);
	private final ForgotPasswordActivity activity;
	private boolean recoveryMode;
	private EditText userNameField, passwordField, confirmPasswordField;
	
	public ForgotPasswordView(ForgotPasswordActivity forgotPasswordActivity) {
		activity = forgotPasswordActivity;
	}

	public int getLayoutId() {
		return R.layout.activity_forgot_password;
	}

	public void setRecoveryMode(boolean b) {
		recoveryMode = b;
		refresh();
	}

	public void initViews() {
		userNameField = (EditText) activity.findViewById(R.id.edt_username);
		passwordField = (EditText) activity.findViewById(R.id.edt_password);
		confirmPasswordField = (EditText) activity.findViewById(R.id.edt_confirm_password);
		activity.findViewById(R.id.btn_submit).setOnClickListener(clickListener);
	}

	/**
	 * Clears the form and shows only the fields of the current mode.
	 */
	public void refresh() {
		userNameField.setText("");
		passwordField.setText("");
		confirmPasswordField.setText("");
		userNameField.setVisibility(recoveryMode ? View.GONE : View.VISIBLE);
		passwordField.setVisibility(recoveryMode ? View.VISIBLE : View.GONE);
		confirmPasswordField.setVisibility(recoveryMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * The same rules as sign-up: no empty field, the passwords match and have at least 6
	 * characters. The first failure shows its toast and nothing is sent.
	 */
	void submit() {
		UserProxy userProxy = (UserProxy) AppFacade.getInstance().getProxy("USER_PROXY");
		String userName = userNameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		if (!recoveryMode) {
			if (userName.equals("")) {
				showToast(R.string.ENTER_USERNAME);
			} else {
				userProxy.recoverPassword(userName);
			}
		} else if (password.equals("")) {
			showToast(R.string.ENTER_PASSWORD);
		} else if (!password.equals(confirmPasswordField.getText().toString().trim())) {
			showToast(R.string.PASSWORD_DOESNT_MATCH);
		} else if (password.length() < 6) {
			showToast(R.string.PASSWORD_NOT_VALID);
		} else {
			userProxy.resetPassword(activity.getRecoveryCode(), password);
		}
	}

	private void showToast(int message) {
		Toast.makeText(activity, activity.getString(message), Toast.LENGTH_LONG).show();
	}

}
