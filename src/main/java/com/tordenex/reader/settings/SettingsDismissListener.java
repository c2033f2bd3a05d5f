/*
 * On a popup dismiss, tablets run save, which reports any changes, while phones dismiss the helper
 * and report a close without saving.
 */
package com.tordenex.reader.settings;

import com.tordenex.components.DismissListener;

class SettingsDismissListener implements DismissListener{

	final SettingsDialog dialog;

	SettingsDismissListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onDismissed() {
		if (dialog.isTablet)
			dialog.save();
		else {
			dialog.dialogHelper.dismiss();
			dialog.listener.onSettingsClosed();
		}		
	}

}
