/*
 * A DatePickerDialog whose onDateChanged keeps the picked date from passing a limit: today's month
 * and day, DOB_validation years back. A later date is replaced through updateDate, and only dates
 * at or before the limit reach the default handling.
 */
package com.tordenex.login;

import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;

import java.util.Calendar;

import vn.icp.ebook365.R;

class SignUpDatePickerDialog extends DatePickerDialog
{
	final SignUpActivity activity;
	private boolean first = true;

	SignUpDatePickerDialog(SignUpActivity signUpActivity, Context context,
			OnDateSetListener listener, int year, int month, int day)
	{
		super(context, listener, year, month, day);
		this.activity = signUpActivity;
	}
	
	private void setDate(int year, int monthOfYear, int dayOfMonth)
	{
        updateDate(year, monthOfYear, dayOfMonth);
	}
	
	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,int dayOfMonth) 
	{
		int validation = getContext().getResources().getInteger(R.integer.DOB_validation);
		final Calendar c = Calendar.getInstance();
		int newYear = c.get(Calendar.YEAR);
		// A day past today's, in today's month or later, in the limit year or after, snaps to the
		// limit itself. With a limit of 18, that gives today's month and day 18 years back.
		if(dayOfMonth > c.get(Calendar.DAY_OF_MONTH)
				&& monthOfYear >= c.get(Calendar.MONTH)
				&& year >= newYear - validation)
		{
			// can't allow wrong age
			year = (newYear - validation);
			monthOfYear = c.get(Calendar.MONTH);
			dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
			setDate(year, monthOfYear, dayOfMonth);
		}
		else if(monthOfYear > c.get(Calendar.MONTH)
				&& year >= newYear - validation)
		{
			// can't allow wrong age
			year = (newYear - validation);
			monthOfYear = c.get(Calendar.MONTH);
			setDate(year, monthOfYear, dayOfMonth);
		}
		else if (year > (newYear - validation))
		{
			// can't allow wrong age
			year = (newYear - validation);
			setDate(year, monthOfYear, dayOfMonth);
			
		}else{
		  super.onDateChanged(view, year, monthOfYear, dayOfMonth);
		}
	}
}
