/*
 * Dialog button handler that only cancels the dialog, which on a Dialog also runs its cancel
 * listener before dismissing.
 */
package com.tordenex.reader.annotation;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
	final AnnotationActivity activity;
	
	CancelDialogListener(AnnotationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which) {
		dialog.cancel();
	}
}
