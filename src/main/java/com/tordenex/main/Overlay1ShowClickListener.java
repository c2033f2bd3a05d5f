/*
 * Handler for the bookshelf screen's Got it button: it marks the bookshelf help as shown through
 * AppUtils, then finishes UserInstructionOverlay1.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class Overlay1ShowClickListener implements android.view.View.OnClickListener {

	final UserInstructionOverlay1 overlay;	
	
	Overlay1ShowClickListener(UserInstructionOverlay1 o) {
		overlay=o;
	}
	

	@Override
	public void onClick(View v) {		
		AppUtils.setBookshelfHelpShown(overlay, true);
		overlay.finish();
	}
}
