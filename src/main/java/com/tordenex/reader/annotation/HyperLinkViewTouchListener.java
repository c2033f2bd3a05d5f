/*
 * Closes the soft keyboard whenever the view is touched and returns false, leaving the event for
 * the view's normal touch handling.
 */
package com.tordenex.reader.annotation;

import android.view.MotionEvent;
import android.view.View;

class HyperLinkViewTouchListener implements View.OnTouchListener {
	final HyperLinkActivity activity;
	
	HyperLinkViewTouchListener(HyperLinkActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.hideKeyboard();
		return false;
	}
}
