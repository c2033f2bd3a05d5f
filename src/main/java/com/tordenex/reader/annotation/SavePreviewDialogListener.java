/*
 * Dismisses the dialog, then hands "savePreview" to returnResult on the hyperlink activity, so the
 * dialog is gone before the result is returned.
 */
package com.tordenex.reader.annotation;

import android.content.DialogInterface;

class SavePreviewDialogListener implements DialogInterface.OnClickListener {
	final HyperLinkActivity activity;
	
	SavePreviewDialogListener(HyperLinkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which) {
		dialog.dismiss();
		activity.returnResult("savePreview");
	}
}
