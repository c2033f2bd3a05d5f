/*
 * Button handler that closes the dialog with dismiss, which, unlike cancel, does not run a cancel
 * listener.
 */
package com.tordenex.reader.annotation;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
	final HyperLinkActivity activity;
	
	DismissDialogListener(HyperLinkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which) {
		dialog.dismiss();
	}
}
