/*
 * Dialog button listener that dismisses the dialog and sets the mediator's alertBuilder to null,
 * the same reset that DialogDismissListener and DeleteConfirmListener perform.
 */
package com.tordenex.reader.annotation.mediator;

import android.content.DialogInterface;

class ClearDialogListener implements DialogInterface.OnClickListener {
    final AnnotationsMediator mediator;

    ClearDialogListener(AnnotationsMediator outer) {
        this.mediator = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.mediator.alertBuilder = null;
    }
}
