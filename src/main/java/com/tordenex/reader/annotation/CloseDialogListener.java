/*
 * Button handler that closes the dialog by cancelling it, so any cancel listener on the dialog
 * runs too.
 */
package com.tordenex.reader.annotation;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {
	final AnnotationActivity activity;
	
	CloseDialogListener(AnnotationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
