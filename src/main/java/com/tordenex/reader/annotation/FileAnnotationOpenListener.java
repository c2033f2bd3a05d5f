/*
 * Adapter subclass whose item click turns a row view's tag into an action. A tag such as "link_7"
 * splits on "_" into action "link" and data "7", which go to handleAction before the click
 * listeners are set again.
 */
package com.tordenex.reader.annotation;

import android.view.View;

import org.json.JSONArray;

class FileAnnotationOpenListener extends FileAnnotationAdapter {
	final FileAnnotationActivity activity;
	
	FileAnnotationOpenListener(FileAnnotationActivity act, FileAnnotationActivity activity,
			JSONArray data, boolean editMode) {
		// The base adapter receives the second activity argument, while handleAction is called on
		// the first one.
		super(activity, data , editMode);
		
		this.activity = act;
	}
	
	@Override
	public void onItemClick(View view) {

		String[] outerData = ((String) view.getTag()).split("_");
		String actionName = outerData[0];
		String data = outerData[1];
		
		activity.handleAction(actionName, data);
		activity.setClickListeners();
	}
}
