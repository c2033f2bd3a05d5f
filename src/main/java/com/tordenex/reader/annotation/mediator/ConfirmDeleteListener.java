/*
 * Dialog button listener that calls the mediator's finishOrStartSync with true; unlike
 * CancelDeleteListener, it does not cancel the dialog itself.
 */
package com.tordenex.reader.annotation.mediator;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final AnnotationsMediator mediator;

    ConfirmDeleteListener(AnnotationsMediator outer) {
        this.mediator = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.mediator.finishOrStartSync(true);
    }
}
