/*
 * Sets a button's label and background by posting a ButtonTextUpdater to an activity's UI thread.
 */
package com.tordenex.overview;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

public class ButtonStyler {
	private Activity activity;

	public ButtonStyler(Activity activity)
	{
		this.activity = activity;
	}
	
	public View findView(String resourceId)
	{
		return null;
	}
	
	/**
	 * Posts to the activity argument, not the stored field.
	 */
	public void setButtonLabel(Button button, Activity activity, String label, int selector)
	{
		activity.runOnUiThread(new ButtonTextUpdater(this, button, label, selector));
	}
}
