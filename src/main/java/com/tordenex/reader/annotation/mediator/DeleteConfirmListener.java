/*
 * Dialog button listener that dismisses the dialog and clears the mediator's alertBuilder. It then
 * asks the mediator to run the "delete" action for the annotation id it was built with.
 */
package com.tordenex.reader.annotation.mediator;

import android.content.DialogInterface;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final AnnotationsMediator mediator;
    final String annotationId;

    DeleteConfirmListener(AnnotationsMediator mediator, String annotationId) {
        this.mediator = mediator;
        this.annotationId = annotationId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.mediator.alertBuilder = null;
        this.mediator.onAnnotationAction("delete", this.annotationId);
    }
}
