/*
 * Routes the group dialog's save to the annotation activity: saveSelection calls onSave only after
 * a change, and this override passes the new list to onGroupsChanged.
 */
package com.tordenex.reader.annotation;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import org.json.JSONArray;

class AnnotationGroupsDialog extends GroupSelectionDialog {
	final AnnotationActivity owner;
	
	AnnotationGroupsDialog(AnnotationActivity annotationActivity, Activity activity, View rootVw,
			ArrayList groups, ArrayList selectedGroups) {
		super(activity, rootVw, groups, selectedGroups);
		
		owner = annotationActivity;
	}

	@Override
	public void onSave(JSONArray oldList) {
		owner.onGroupsChanged(oldList);
	}
}
