/*
 * Click handler that marks the bookshelf help as shown through AppUtils, then finishes the owning
 * UserInstructionOverlay activity.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class SmartphoneGotItClickListener implements android.view.View.OnClickListener {

	final UserInstructionOverlay overlay;	
	
	SmartphoneGotItClickListener(UserInstructionOverlay o) {
		overlay=o;
	}
	

	@Override
	public void onClick(View v) {
		AppUtils.setBookshelfHelpShown(overlay, true);
		overlay.finish();
	}
}
