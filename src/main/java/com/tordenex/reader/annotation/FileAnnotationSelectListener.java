/*
 * Adapter subclass that reads the clicked view's "action_data" tag, sends the two parts to
 * handleAction, then has the activity set its click listeners again.
 */
package com.tordenex.reader.annotation;

import android.view.View;

import org.json.JSONArray;

class FileAnnotationSelectListener extends FileAnnotationAdapter {
	final FileAnnotationActivity activity;
	
	FileAnnotationSelectListener(FileAnnotationActivity act, FileAnnotationActivity activity,
			JSONArray data, boolean editMode) {
		super(activity, data , editMode);
		
		this.activity = act;
	}
	
	@Override
	public void onItemClick(View view) {

		String[] outerData = ((String) view.getTag()).split("_");
		String actionName = outerData[0];
		// Only the first two parts are used, so an id that contains "_" is cut off at its first
		// underscore.
		String data = outerData[1];
		
		activity.handleAction(actionName, data);
		activity.setClickListeners();
	}
}
