/*
 * Confirms leaving the annotation screen after cancelling the dialog. Create mode closes through
 * closeWithCancel, edit mode discards edits and then ends editing, and any other mode does nothing
 * more.
 */
package com.tordenex.reader.annotation;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {
	final AnnotationActivity activity;
	
	ConfirmDialogListener(AnnotationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which) {
		dialog.cancel();
		if (activity.mode.equals("create")) {
			activity.closeWithCancel();
		} else if (activity.mode.equals("edit")) {
			activity.discardEdits();
			activity.onEditFinished();
		}

	}
}
