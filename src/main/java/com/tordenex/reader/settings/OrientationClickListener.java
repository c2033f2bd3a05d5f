/*
 * Handles clicks on the settings dialog's orientation buttons and on its cancel and save buttons.
 * An orientation button maps to code 6, 7 or -1; the dialog is marked changed if the code differs,
 * the code is stored, and the button highlights are refreshed. Cancel and save return before any
 * of that.
 */
package com.tordenex.reader.settings;

import android.view.View;

import vn.icp.ebook365.R;

class OrientationClickListener implements View.OnClickListener{

	final SettingsDialog dialog;
	int orientation;

	OrientationClickListener(SettingsDialog dialog) {
		this.dialog = dialog;
		// An id that matches no case keeps the previous value (1 before any click), and that value
		// is then stored.
		orientation = 1;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
	        case R.id.orientation_landscape:
	        	orientation = 6;
	        	break;
	        case R.id.orientation_portrait:
	        	orientation = 7;
	        	break;
	        case R.id.orientation_auto:
	        	orientation = -1;
	        	break;
	        // Cancel closes without saving, so onSettingsSaved is never called on this path.
	        case R.id.btn_cancel:
	        	dialog.dialogHelper.dismiss();
	        	dialog.listener.onSettingsClosed();
	        	return;
	        case R.id.btn_save:
	        	dialog.save();
	        	return;
		}
		// Unboxes the dialog's value; for example, a stored -1 followed by a portrait click (7)
		// sets changed.
		if (orientation != dialog.orientation.intValue()) {
			dialog.changed = true;
		}
		dialog.orientation = orientation;
		dialog.highlightOrientation(dialog.orientation);
	}
}
