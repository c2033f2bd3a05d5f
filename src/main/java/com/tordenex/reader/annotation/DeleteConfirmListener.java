/*
 * Confirms deleting the current annotation. It returns a result Intent with the annotation id
 * under "data" and "delete" under "actionType". It then asks the presenter to delete the
 * annotation and detaches the activity from the presenter.
 */
package com.tordenex.reader.annotation;

import android.content.DialogInterface;
import android.content.Intent;

import org.json.JSONException;

class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final AnnotationActivity activity;
	
	DeleteConfirmListener(AnnotationActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog,int which) {
		Intent intnt = new Intent();
		String id = "";
		try {
			id = activity.annotationData.getString("id");
		} catch (JSONException e) {
			// If the id cannot be read, the result is still sent, carrying an empty id.
			e.printStackTrace();
		}
		intnt.putExtra("data", id.toString());
		intnt.putExtra("actionType", "delete");

		activity.finishWithResult(intnt);
		
		activity.presenter.deleteFeedsAnnotation(activity.annotationData);
		activity.presenter.attach((AnnotationActivity) null);
	}
}
