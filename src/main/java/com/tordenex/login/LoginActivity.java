/*
 * Runs the sign-in screen. onCreate prepares AppUtils, inflates the layout and calls findViews;
 * findViews ends in setupViews, which registers LoginMediator, sends INITIALIZE_LOGIN with this
 * activity and attaches the listeners. LoginClickListener and LoginKeyListener reach attemptLogin.
 * attemptLogin checks the optional server address, packs device data and credentials into a User
 * and passes it to presenter.login. presenter is set only through attachMediator.
 */
package com.tordenex.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.ui.VersionGuard;
import com.taldatra.util.AppUtils;
import com.tordenex.login.mediator.LoginMediator;
import com.tordenex.login.view.LoginView;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.MediatorHost;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.main.url.ApiUrls;

import vn.icp.ebook365.R;

public class LoginActivity extends BaseActivity implements MediatorHost {
	
	private				Resources	resources;
	private EditText		userNameField;
	private EditText		passwordField;
	private EditText 		organizationField;
	private EditText 		serverAddressField;
	LinearLayout 			serverAddressLayout;
	public Button			loginButton;
	private TextView		forgotPasswordLink,
							signUpLink;
	
	private AppUtils		config;
	private LoginView		presenter;
	private AppFacade		services;
	private ImageButton		settingsButton;
	private CheckBox	showPasswordCheckBox;
	/**
	 * Read from the useAltServiceURL resource in findViews. When it is true, the settings button
	 * is shown and the typed server address must be non-empty before a login.
	 */
	private boolean			useAltServiceUrl	= false;
	
	/**
	 * Created with the field initializers, before onCreate. One instance serves every clickable
	 * view and dispatches on its id.
	 */
	View.OnClickListener clickListener = new LoginClickListener(this);
	
	/**
	 * Checked shows plain text and unchecked uses the password variation. The typeface is
	 * reapplied after each input-type change so the field keeps the user-name field's typeface,
	 * and the cursor is then placed after the last character.
	 */
	void togglePasswordVisibility(View view) {
	    if (((CheckBox) view).isChecked()) {
	        passwordField.setInputType(InputType.TYPE_CLASS_TEXT);
	        passwordField.setTypeface(userNameField.getTypeface());
	    } else {
	        passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	        passwordField.setTypeface(userNameField.getTypeface());
	    }
	    passwordField.setSelection(passwordField.getText().length());
	}
	
	/**
	 * Skips setVisibility when the button already has the requested state.
	 */
	private void setSettingsVisibility(int visibility)
	{
		if (settingsButton.getVisibility() != visibility)
		{
			settingsButton.setVisibility(visibility);
		}
	}
	
	final void openForgotPassword()
	{
		Intent intent = new Intent(this, ForgotPasswordActivity.class);
		// false opens ForgotPasswordActivity in request-link mode, where it asks for the user
		// name.
		intent.putExtra("resetPassword", false);
		startActivity(intent);
	}
	
	final void openSignUp()
	{
		Intent intent = new Intent(this, SignUpActivity.class);
		startActivity(intent);
	}
	
	final void attemptLogin()
	{
		if (validateServerAddress())
		{
			User device = buildLoginRequest();
			presenter.login(device);
		}
	}
	
	private boolean validateServerAddress()
	{
		boolean result = true;
		
		// Only checked when the alternate URL is in use. An empty field shows a toast and returns
		// false, so nothing is sent. Otherwise the untrimmed text goes to ApiUrls.setBaseUrl
		// before buildLoginRequest runs.
		if (useAltServiceUrl)
		{
			String serverAddress = serverAddressField.getText().toString();
			if (serverAddress.equals(""))
			{
				Toast.makeText(this, getString(R.string.ENTER_SERVER_ADDRESS), Toast.LENGTH_LONG).show();
				result = false;
			}
			else
			{
				ApiUrls.setBaseUrl(serverAddress);
			}
		}
		
		return result;
	}
	
	/**
	 * Fills one User with the device id, tablet flag, OS version as user agent and device model as
	 * name, then the credentials. Organization and user name are trimmed, but the password is sent
	 * exactly as typed, so "pw " and "pw" differ.
	 */
	private User buildLoginRequest()
	{
		String password = passwordField.getText().toString();
		String authentication = getResources().getString(R.string.authenticationMode);
		String deviceId = config.getAndroidId(LoginActivity.this);

		User device = new User();
		device.setDeviceId(deviceId);
		device.setTablet(getResources().getBoolean(R.bool.isTablet));
		device.setUserAgent(config.getAndroidVersion());
		device.setName(config.getDeviceModel());
		// The resource value "0" leaves the authentication mode unset on the User.
		if (!authentication.equals("0"))
		{
			device.setAuthenticationMode(authentication);
		}
		
		device.setOrganizationCode(organizationField.getText().toString().trim());
		device.setUserName(userNameField.getText().toString().trim());
		device.setPassword(password);
		return device;
	}
	
	@Override
	public void attachMediator(org.a.a.a.b.d view) {
		presenter = (LoginView) view;
	}
	
	/**
	 * Initiate views {@link LoginActivity}
	 */
	public void findViews() {
		// services is assigned here because setupViews, called at the end, uses it.
		services = AppFacade.getInstance();
		loginButton = (Button) findViewById(R.id.btn_login);
		userNameField = (EditText) findViewById(R.id.edt_username);
		organizationField = (EditText) findViewById(R.id.edt_organization);
		passwordField = (EditText) findViewById(R.id.edt_password);
		passwordField.setTypeface(userNameField.getTypeface());
		serverAddressField = (EditText) findViewById(R.id.edt_server_add);
		showPasswordCheckBox = (CheckBox) findViewById(R.id.cb_show_password);
		settingsButton = (ImageButton) findViewById(R.id.altServiceURLSetting);
		serverAddressLayout = (LinearLayout) findViewById(R.id.rl_server_add);
		forgotPasswordLink = (TextView) findViewById(R.id.txtForgotPassword);
		signUpLink = (TextView) findViewById(R.id.txtSignUp);
		
		// The field is hidden when the showOrganization resource is false; buildLoginRequest still
		// reads its text.
		if (!Boolean.valueOf(getResources().getBoolean(R.bool.showOrganization)))
		{
			organizationField.setVisibility(View.GONE);
		}

		// Must be read before updateSettingsVisibility and before any login attempt.
		useAltServiceUrl = getResources().getBoolean(R.bool.useAltServiceURL);
		updateSettingsVisibility();
		
		setupViews();
	}
	
	private void setListeners()
	{
		loginButton.setOnClickListener(clickListener);
		showPasswordCheckBox.setOnClickListener(clickListener);
		settingsButton.setOnClickListener(clickListener);
		// findViewById returns null when the layout has no such view, so these two links are
		// optional.
		if (forgotPasswordLink != null)
		{
			forgotPasswordLink.setOnClickListener(clickListener);
		}
		if (signUpLink != null)
		{
			signUpLink.setOnClickListener(clickListener);
		}

		passwordField.setOnKeyListener(new LoginKeyListener(this));
	}
	
	private void updateSettingsVisibility()
	{
		if (useAltServiceUrl)
		{
			setSettingsVisibility(View.VISIBLE);
		}
		else
		{
			setSettingsVisibility(View.GONE);
		}
	}
	
	private void setupViews()
	{
		String showPassword = getResources().getString(R.string.SHOW_PASSWORD);
		showPasswordCheckBox.setText(" " + showPassword);
		
		// Prefills the server field with the current base URL, so an unchanged field keeps it.
		serverAddressField.setText(ApiUrls.getBaseUrl());
		
		String signUpText = getString(R.string.SIGNUP_TEXT);
		if (signUpLink != null)
		{
			signUpLink.setText(Html.fromHtml(signUpText));
		}
		
		config.logDisplayMetrics((Context) this);
		config.getDensityDpi((Context) this);
		
		// Registers LoginMediator every time, unlike ForgotPasswordActivity, then sends
		// INITIALIZE_LOGIN with this activity; listeners are attached last.
		services.registerCommand("INITIALIZE_LOGIN", new LoginMediator());
		services.sendNotification("INITIALIZE_LOGIN", this);
		
		setListeners();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initInstance();
		config = AppUtils.getInstance();
		resources = getResources();
		

		if (resources.getBoolean(R.bool.useLanguageOptionInBookshelf))
		{
			config.applyLanguage(this);
		}
		
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		findViews();
		VersionGuard.check(this);
		// Restores the values saved in onSaveInstanceState, then reapplies the input type to match
		// the restored checkbox.
		if (savedInstanceState != null)
		{
			organizationField.setText(savedInstanceState.getString("organization"));
			userNameField.setText(savedInstanceState.getString("userName"));
			passwordField.setText(savedInstanceState.getString("password"));
			showPasswordCheckBox.setChecked(savedInstanceState.getBoolean("passwordState"));
	    	togglePasswordVisibility(showPasswordCheckBox);
		}
		
		if(Boolean.valueOf(getResources().getBoolean(R.bool.showLinksOnLogin))){
			new LoginLinks(this).show();
		}
	}
		
	@Override
	protected void onPause()
	{
		// Each pause unchecks show password and switches the field back to hidden input.
		showPasswordCheckBox.setChecked(false);
		togglePasswordVisibility(showPasswordCheckBox);

		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rebinds the presenter to this activity on each resume; attachMediator must already have
		// set presenter.
		presenter.setActivity(this);
		VersionGuard.check(this);
	}
	
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Organization and user name are saved trimmed and the password as typed, matching what
		// buildLoginRequest reads.
		outState.putString("organization", organizationField.getText().toString().trim());
		outState.putString("userName", userNameField.getText().toString().trim());
		outState.putString("password", passwordField.getText().toString());
		outState.putBoolean("passwordState", showPasswordCheckBox.isChecked());
	}

	public IBinder getPasswordWindowToken()
	{
		return passwordField.getWindowToken();
	}

}
