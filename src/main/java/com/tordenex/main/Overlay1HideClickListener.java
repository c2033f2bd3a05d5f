/*
 * Handler for UserInstructionOverlay1's reader-guide Got it button: it flags the help overlay as
 * displayed, then finishes the activity.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class Overlay1HideClickListener implements android.view.View.OnClickListener {

	final UserInstructionOverlay1 overlay;	
	
	Overlay1HideClickListener(UserInstructionOverlay1 o) {
		overlay=o;
	}
	

	@Override
	public void onClick(View v) {		
		AppUtils.setHelpOverlayDisplay(overlay, true);
		overlay.finish();
	}
}
