/*
 * Group list adapter that reports each selection change to its GroupSelectionDialog, which then
 * checks whether every known group is selected and updates the select-all box to match.
 */
package com.tordenex.reader.annotation;

import android.app.Activity;

import com.tordenex.adapter.GroupSelectionAdapter;

import java.util.ArrayList;
import java.util.List;

class GroupDialogAdapter extends GroupSelectionAdapter {
	final GroupSelectionDialog owner;
	
	GroupDialogAdapter(GroupSelectionDialog groupSelectionDialog, Activity activity,
			List groups, ArrayList selectedGroups) {
		super(activity, groups, selectedGroups);
		owner = groupSelectionDialog;
	}
	
	@Override
	public void onSelectionChanged() {
		owner.refreshSelectAll();
	}
}
