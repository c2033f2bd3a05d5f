/*
 * Dialog button listener that cancels the dialog and then calls the mediator's finishOrStartSync
 * with false, the counterpart of ConfirmDeleteListener's true.
 */
package com.tordenex.reader.annotation.mediator;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {
    final AnnotationsMediator mediator;

    CancelDeleteListener(AnnotationsMediator outer) {
        this.mediator = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
        this.mediator.finishOrStartSync(false);
    }
}
