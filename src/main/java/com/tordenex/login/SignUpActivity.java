/*
 * Runs the sign-up form. onCreate finds the views and wires one SignUpClickListener to the button,
 * links and acceptance box. Enter in the password field goes to attemptSignUp, and touches on the
 * birth date field go to showDatePicker. onCreate then sends INITIALIZE_LOGIN without registering
 * a command and calls presenter.setActivity, which needs attachMediator to have run. The calendar
 * field holds the chosen birth date: SignUpDateSetListener writes it and formatDate reads it.
 * attemptSignUp validates the fields, builds a JSON user and passes it to presenter.loginWithJson
 * when a network is available.
 */
package com.tordenex.login;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.ui.VersionGuard;
import com.taldatra.util.NetworkUtil;
import com.tordenex.login.view.LoginView;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.MediatorHost;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.webview.WebviewActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class SignUpActivity extends BaseActivity implements MediatorHost
{
	private EditText		usernameField;
	private EditText		emailField;
	private EditText		passwordField;
	private EditText		confirmPasswordField;
	private EditText 		lastNameField;
	private EditText		dobField;
	private Button			signUpButton;
	private TextView		signInLink;	
	
	private LoginView		presenter;
	/**
	 * Starts at the current time until a date is picked. The same day is shown as dd/MM/yyyy with
	 * slashes and sent as ddMMyyyy without them.
	 */
	Calendar				calendar		= Calendar.getInstance();
	private CheckBox		promotionCheckBox;
	private TextView		acceptanceText;
	private CheckBox		acceptanceCheckBox;
	
	DatePickerDialog.OnDateSetListener dateSetListener = new SignUpDateSetListener(this);
	View.OnClickListener clickListener = new SignUpClickListener(this);

	/**
	 * Returns true and shows the fieldEmpty toast when the text is null or empty; callers return
	 * on true.
	 */
	private boolean showErrorIfEmpty(String field)
	{
		boolean isEmpty = false;
		if (TextUtils.isEmpty(field))
		{
			isEmpty = true;
			showToast(getResources().getString(R.string.fieldEmpty));
		}
		return isEmpty;
	}

	final void openTerms()
	{
		Intent intent = new Intent(this, WebviewActivity.class);
		intent.putExtra("url", getString(R.string.termsAndConditionsLink));
		intent.putExtra("title", getString(R.string.TERMS_AND_CONDITIONS));
		startActivity(intent);
	}

	/**
	 * Changes only the alpha: full when the acceptance box is checked and a birth date is set,
	 * half otherwise. The button stays clickable, and attemptSignUp does its own checks.
	 */
	final void updateSignUpButton()
	{
		if (acceptanceCheckBox.isChecked() && dobField.getText().length() > 0)
		{
			signUpButton.setAlpha(1.0f);
		}
		else
		{
			signUpButton.setAlpha(0.5f);
		}
	}
	
	final void updateDobField()
	{
		String dob = formatDate("dd/MM/yyyy");
		dobField.setText(dob);
		updateSignUpButton();
	}
	
	private String formatDate(String pattern)
	{
		// Locale.US keeps the digits and pattern independent of the device locale.
		SimpleDateFormat dob_formatter = new SimpleDateFormat(pattern, Locale.US);
		return dob_formatter.format(calendar.getTime());
	}
	
	/**
	 * Opens the dialog at the calendar's month and day with a capped year. With a minimum of 13, a
	 * calendar still at the current year opens 13 years back, while an earlier chosen year is
	 * kept.
	 */
	final void showDatePicker()
	{
		final Calendar c = Calendar.getInstance();
		int y = calendar.get(Calendar.YEAR);
		int newYear = c.get(Calendar.YEAR);
		// start no later than the latest year allowed by the minimum age
		if (y >= newYear - getResources().getInteger(R.integer.DOB_validation))
			y = (newYear - getResources().getInteger(R.integer.DOB_validation));
		SignUpDatePickerDialog datePickerDialog = new SignUpDatePickerDialog(this, this, dateSetListener, y, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 * Returns silently, with no toast, while a shown acceptance box is unchecked. Checks then run
	 * in order: last name and birth date when their resource flags ask for them, the four main
	 * fields, matching passwords, the e-mail pattern and a length of at least 6. The first failure
	 * shows its toast and nothing is sent.
	 */
	final void attemptSignUp()
	{
		//Check acceptance terms if necessary
		if (acceptanceCheckBox != null && acceptanceCheckBox.getVisibility() != View.GONE)
			if (!acceptanceCheckBox.isChecked())
				return;

		String username = usernameField.getText().toString().trim();
		final String email = emailField.getText().toString().trim();
		final String password = passwordField.getText().toString().trim();
		final String confirmPassword = confirmPasswordField.getText().toString().trim();
		String lastName = null;
		
		boolean canSendLastName = getResources().getBoolean(R.bool.sendLastNameField);
		boolean canSendDob		= getResources().getBoolean(R.bool.sendDOBField);
		
		if (canSendLastName)
		{
			lastName = lastNameField.getText().toString().trim();
			if (showErrorIfEmpty(lastName))
				return;
		}
		if (canSendDob)
			if(showErrorIfEmpty(dobField.getText().toString().trim()))
				return;
		
		if (username.equals("") || email.equals("") || password.equals("") || confirmPassword.equals(""))
		{
			showToast(getResources().getString(R.string.fieldEmpty));
		}
		else if (!password.equals(confirmPassword))
		{
			showToast(getResources().getString(R.string.PASSWORD_DOESNT_MATCH));
		}
		else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches())
		{
			showToast(getResources().getString(R.string.INVALID_EMAIL));
			emailField.setSelectAllOnFocus(true);
			emailField.requestFocus();
			InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			mgr.showSoftInput(emailField, InputMethodManager.SHOW_IMPLICIT);
		}
		else if (password.length() < 6)
		{
			showToast(getResources().getString(R.string.PASSWORD_NOT_VALID));
		}
		else
		{
			JSONObject user = new JSONObject();
			
			try {
				
				// With a last name, the name joins the two fields, so "A" and "B" give "A B".
				// firstName gets the user-name field, while the e-mail is sent as userName.
				String name = null;
				if (canSendLastName) {
					name = username + " " + lastName;
				}
				else {
					name = username;
				}
				if (canSendDob) {
					String date = formatDate("ddMMyyyy");
					user.put("dateOfBirth", date);
				}
				user.put("name", name);
				
				if (canSendLastName) {
					user.put("firstName", username);
					user.put("lastName", lastName);
				}
				
				// The acceptance and promotion flags are sent only when the acceptance box is
				// shown.
				if (acceptanceCheckBox != null && acceptanceCheckBox.getVisibility() != View.GONE) {
					user.put("ageConditionAccepted", acceptanceCheckBox.isChecked());
					user.put("interestedInPromotions", promotionCheckBox.isChecked());
				}
				user.put("userName", email);
				user.put("password", password);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
			// A network type below 1 shows the no-internet toast and nothing is sent.
			if (NetworkUtil.getNetworkType(this) < 1)
			{
				showToast(getString(R.string.INTERNET_NOT_AVAILABLE));
			}
			else
			{
				presenter.loginWithJson(user);
			}
		}
	}

	private void findViews()
	{
		usernameField = (EditText) findViewById(R.id.edt_username);
		emailField = (EditText) findViewById(R.id.edt_email);
		passwordField = (EditText) findViewById(R.id.edt_password);
		passwordField.setTypeface(usernameField.getTypeface());
		
		confirmPasswordField = (EditText) findViewById(R.id.edt_confirm_password);
		confirmPasswordField.setTypeface(usernameField.getTypeface());
		
		lastNameField = (EditText) findViewById(R.id.edt_lastname);
		
		dobField = (EditText) findViewById(R.id.edt_dob);
		
		signUpButton = (Button) findViewById(R.id.btn_signup);
		signInLink = (TextView) findViewById(R.id.txtSignIn);
		acceptanceText = (TextView) findViewById(R.id.acceptance_text);
		acceptanceCheckBox = (CheckBox) findViewById(R.id.cb_acceptance);
		promotionCheckBox = (CheckBox) findViewById(R.id.cb_promotion);
		
	}

	/**
	 * Empties the text fields; the checkboxes and the calendar keep their state.
	 */
	public void clearFields()
	{
		usernameField.setText("");
		emailField.setText("");
		passwordField.setText("");
		confirmPasswordField.setText("");
		lastNameField.setText("");
		dobField.setText("");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		findViews();
		
		// The initial alpha is applied only when the acceptance box is shown.
		if (acceptanceCheckBox != null && acceptanceCheckBox.getVisibility() != View.GONE)
			updateSignUpButton();
		
		// The promotion box starts checked whenever it is shown.
		if (promotionCheckBox != null && promotionCheckBox.getVisibility() != View.GONE)
			promotionCheckBox.setChecked(true);
		
		signUpButton.setOnClickListener(clickListener);
		String signInText = getString(R.string.SIGNIN_TEXT_REGISTER);
		signInLink.setText(Html.fromHtml(signInText));
		// The link movement method makes links in the HTML text tappable, and the click listener
		// closes this activity.
		signInLink.setMovementMethod(LinkMovementMethod.getInstance());
		signInLink.setOnClickListener(clickListener);
		
		// The acceptance text is optional in the layout; a click on it opens the terms page.
		if (acceptanceText != null) {
			String acceptanceMessage = getString(R.string.SIGNUP_ACCEPTANCE_MESSAGE);
			acceptanceText.setText(Html.fromHtml(acceptanceMessage));
			acceptanceText.setMovementMethod(LinkMovementMethod.getInstance());
			acceptanceText.setOnClickListener(clickListener);
		}
		
		if (acceptanceCheckBox != null && acceptanceCheckBox.getVisibility() != View.GONE)
			acceptanceCheckBox.setOnClickListener(clickListener);
		
		passwordField.setOnKeyListener(new SignUpKeyListener(this));
		dobField.setOnTouchListener(new SignUpTouchListener(this));

		AppFacade services = AppFacade.getInstance();
		services.sendNotification("INITIALIZE_LOGIN", this);
		
		// presenter comes only from attachMediator, so it must already be set when this line runs.
		presenter.setActivity(this);
	}


	private void showToast(String msg)
	{
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		VersionGuard.check(this);
	}

	@Override
	public void attachMediator(org.a.a.a.b.d view)
	{
		presenter = (LoginView) view;
	}
}
