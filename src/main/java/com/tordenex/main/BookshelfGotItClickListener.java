package com.tordenex.main;

import android.view.View;

import com.taldatra.util.AppUtils;

/**
 * Invoked when Got it button is clicked. Marks the bookshelf help as shown
 * and closes the overlay.
 * 
 */
class BookshelfGotItClickListener implements View.OnClickListener {
	final UserInstructionOverlay overlay;

	BookshelfGotItClickListener(UserInstructionOverlay o) {
		overlay = o;
	}

	@Override
	public void onClick(View v) {
		// Only setBookshelfHelpShown is called here; setHelpOverlayDisplay is left unchanged.
		AppUtils.setBookshelfHelpShown(overlay, true);
		overlay.finish();
	}
}
