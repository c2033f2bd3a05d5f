/*
 * Copies the chosen year, month and day into SignUpActivity's shared calendar, then updateDobField
 * shows the date and refreshes the button alpha. Both sides use the same zero-based month.
 */
package com.tordenex.login;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

class SignUpDateSetListener implements DatePickerDialog.OnDateSetListener {
	final SignUpActivity activity;

	SignUpDateSetListener(SignUpActivity signUpActivity) {
		this.activity = signUpActivity;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		activity.calendar.set(Calendar.YEAR, year);
		activity.calendar.set(Calendar.MONTH, monthOfYear);
		activity.calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		activity.updateDobField();
	}
}
