/*
 * Dismiss listener that sets the mediator's alertBuilder to null whenever the dialog closes,
 * whether it was dismissed or cancelled.
 */
package com.tordenex.reader.annotation.mediator;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    final AnnotationsMediator mediator;

    DialogDismissListener(AnnotationsMediator outer) {
        this.mediator = outer;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.mediator.alertBuilder = null;
    }
}
