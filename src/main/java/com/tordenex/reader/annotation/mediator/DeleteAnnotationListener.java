/*
 * Dialog button listener that deletes one annotation through its mediator. It builds a JSON
 * payload holding the annotation's id and passes it to deleteFeedsAnnotation. It then shows a
 * message for that id and sends a "delete" request for the annotation's type. Last, it closes the
 * mediator's feeds view if one is open.
 */
package com.tordenex.reader.annotation.mediator;

import android.content.DialogInterface;

import com.tordenex.reader.annotation.model.Annotation;

import org.json.JSONObject;

class DeleteAnnotationListener implements DialogInterface.OnClickListener {
    final AnnotationsMediator mediator;
    final Annotation annotation;

    DeleteAnnotationListener(AnnotationsMediator mediator, Annotation annotation) {
        this.mediator = mediator;
        this.annotation = annotation;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        JSONObject payload = new JSONObject();
        // If put throws, the payload has no id, but the three mediator calls below still run with
        // it.
        try {
            payload.put("id", this.annotation.getId());
        } catch(Exception exc) {
            exc.printStackTrace();
        }

        this.mediator.deleteFeedsAnnotation(payload);
        this.mediator.showMessage(this.annotation.getId());
        this.mediator.sendRequest(this.annotation.getType(), payload, "delete");

        // Nulling the reference after dismissing means this block is skipped on a later click
        // until a new feeds view is set.
        if(this.mediator.feedsView != null) {
            this.mediator.feedsView.dismiss();
            this.mediator.feedsView = null;
        }
    }
}
