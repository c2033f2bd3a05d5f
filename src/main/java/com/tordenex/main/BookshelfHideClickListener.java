/*
 * Click handler that flags the help overlay as displayed through AppUtils, then finishes the
 * owning UserInstructionOverlay activity.
 */
package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

class BookshelfHideClickListener implements android.view.View.OnClickListener {

	final UserInstructionOverlay overlay;

	BookshelfHideClickListener(UserInstructionOverlay o) {
		overlay = o;
	}
	

	@Override
	public void onClick(View v) {
		AppUtils.setHelpOverlayDisplay(overlay, true);
		overlay.finish();
	}
}
