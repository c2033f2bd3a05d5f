/*
 * Dialog button listener that only cancels the dialog and, unlike CancelDeleteListener, leaves the
 * mediator's state untouched.
 */
package com.tordenex.reader.annotation.mediator;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnClickListener {
    final AnnotationsMediator mediator;

    CancelListener(AnnotationsMediator outer) {
        this.mediator = outer;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
