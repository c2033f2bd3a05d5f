/*
 * A popup for choosing which groups an annotation belongs to, with checkable groups, a select-all
 * box and save and cancel buttons. show or showAt loads the dialog layout into the AnnotationMenu
 * helper, binds views and listeners, reuses one GroupDialogAdapter and places the popup according
 * to device type. Each selection change calls refreshSelectAll to keep the select-all box in step.
 * Save closes the popup and, if the selection differs from originalGroups, passes it to onSave, an
 * empty hook for subclasses.
 */
package com.tordenex.reader.annotation;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.tordenex.adapter.GroupSelectionAdapter;
import com.tordenex.bookshelf.model.BookGroup;
import com.tordenex.components.AnnotationMenu;
import com.tordenex.components.PopupBase;

import java.util.ArrayList;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class GroupSelectionDialog extends Observable implements View.OnClickListener {
	ArrayList groups;
	ArrayList selectedGroups ;
	ListView groupList;
	CheckBox selectAllBox;
	GroupSelectionAdapter groupAdapter;
	private View rootView;
	private Activity activity;
	private AnnotationMenu dialogHelper;
	private Button saveButton;
	private Button cancelButton;
	private boolean isTablet = true;
	private JSONObject annotation;
	JSONArray originalGroups;
	/**
	 * A selected id that matches no known group; collectGroups records it, and both select-all and
	 * clear keep it selected.
	 */
	private String pendingGroup = "";
	
	public GroupSelectionDialog(Activity activity, View rootVw, ArrayList groups, ArrayList selectedGroups ) {
		this.activity = activity;
		dialogHelper = new AnnotationMenu(activity);
		this.rootView = rootVw;
		this.groups = groups;
		this.selectedGroups = selectedGroups;
		// Snapshot of groups taken at construction, against which saveSelection checks the
		// adapter's selection.
		originalGroups = new JSONArray(groups);
		isTablet = activity.getResources().getBoolean(R.bool.isTablet);
	}

	/**
	 * On tablets, -1 centres the popup and any other value goes to showAtCorner as the offset. On
	 * phones, the value always goes to showAtBottom, including the -1 passed by show.
	 */
	private void showAtPosition(int rect) {
		if (isTablet) {
			if (rect == -1) {
				dialogHelper.showAtCenter(rootView, 0, 0);
			} else {
				dialogHelper.showAtCorner(rootView, 0, rect);
			}
		} else {
			dialogHelper.showAtBottom(rootView, 0, rect);
		}
	}
	
	private void onCheckChanged(View view) {
		if (((CheckBox) view).isChecked()) {
			selectAllGroups();
		} else {
			clearGroups();
		}
	}
	
	private void setHighlight(boolean highlight) {
		RelativeLayout v = (RelativeLayout) activity.findViewById(R.id.shareRelativeLayout);
		if (v != null) {
			if (highlight) {
				v.setBackgroundColor(activity.getResources().getColor(R.color.light_grey));
			} else {
				v.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	// Keeps the selected ids found among the known groups; an id not found
	// there is remembered as the pending group.
	private JSONArray collectGroups(JSONArray selectedGrps) {
		// Example: with known groups "a" and "b" and a selection of ["a", "x"], the result is
		// ["a"] and pendingGroup becomes "x". When several ids are unknown, the last one wins. A
		// null selectedGroups gives an empty array.
		JSONArray newGroups = new JSONArray();
		if (selectedGroups != null) {
			String grp_id = "";
			Boolean existing = false;
			for (int i = 0; i < selectedGrps.length(); i++) {
				existing = false;
				for ( int j = 0 ; j < selectedGroups.size() ; j ++ ) {
					String group_id = ((BookGroup) selectedGroups.get( j )).getGroupId();
					try {
						// If reading entry i fails, grp_id keeps the previous entry's value for
						// the comparison.
						grp_id = (String) selectedGrps.get(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (group_id.equals(grp_id)) {	
						newGroups.put(group_id);
						existing = true;
					}
				}
				if(!existing){
					pendingGroup = grp_id;
				}
			}
		}
		return newGroups;
	}

	private void bindViews() {
		cancelButton = (Button) dialogHelper.findItemView(R.id.cancelGroups);
		saveButton = (Button) dialogHelper.findItemView(R.id.saveGroups);
		groupList = (ListView) dialogHelper.findItemView(R.id.listView_groups);
		selectAllBox = (CheckBox) dialogHelper.findItemView(R.id.chkBoxSelectAll);
		setupViews();
	}

	private void setupViews() {
		bindListeners();
		setupAdapter();
	}
	
	private void setupAdapter() {
		if (groupAdapter == null) {
			// Built only once, so showing the dialog again keeps the same adapter and its
			// selection.
			groupAdapter = new GroupDialogAdapter(this, activity, selectedGroups, groups);
		}
		groupList.setAdapter(groupAdapter);
		groupList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
	private void bindListeners() {
		if (cancelButton != null) {
			cancelButton.setOnClickListener(this);
		}
		saveButton.setOnClickListener(this);
		selectAllBox.setOnClickListener(this);
	}
	
	private void selectAllGroups() {
		if (groupAdapter != null) {
			ArrayList selectedItemsList = new ArrayList();
			for (int i = 0; i < selectedGroups.size() ; i++) {
				try {
					selectedItemsList.add(((BookGroup) selectedGroups.get(i)).getGroupId());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (pendingGroup.length() > 0) {
				selectedItemsList.add( pendingGroup );
			}
			groupAdapter.setSelectedIds( selectedItemsList );
		}
	}
	
	private void clearGroups() {
		if ( groupAdapter != null ) {
			ArrayList selectedItemsList = new ArrayList();
			if (pendingGroup.length() > 0) {
				selectedItemsList.add( pendingGroup );
			}
			// Unchecking select-all deselects every known group but keeps the pending id selected.
			groupAdapter.setSelectedIds( selectedItemsList );
		}
	}
	
	private void saveSelection() {
		JSONArray oldList = groupAdapter.getSelectedAsJson();
		// The popup closes before onSave, so the owner's handler runs with the dialog already
		// gone.
		dismiss();
		
		// if the selection changed, notify the owner.
		if (!originalGroups.equals(oldList)) {
			onSave(oldList);
		}
	}
	
	public void refreshSelectAll() {
		JSONArray selectedGroups1 = groupAdapter.getSelectedAsJson();
		JSONArray newIds = collectGroups(selectedGroups1);
		// Example: with three known groups, all three selected checks the box and two selected
		// unchecks it; a pending id is not counted.
		if (newIds.length() == selectedGroups.size()) {
			checkSelectAll();
		} else {
			uncheckSelectAll();
		}
	}
	
	public void onSave(JSONArray oldList) {
		
	}
	
	public void show(JSONObject annotation) {
		this.annotation = annotation;
		
		// The layout has to be set before bindViews, because the views are looked up inside it.
		dialogHelper.setContentLayout(R.layout.dialog_groups);
		bindViews();
		showAtPosition(-1);
		setHighlight(true);
	}

	public void showAt(JSONObject annotation, int rect) {
		this.annotation = annotation;
		
		dialogHelper.setContentLayout(R.layout.dialog_groups);
		bindViews();
		showAtPosition(rect);
		setHighlight(true);
	}
	
	public void checkSelectAll() {
		if (selectAllBox != null) {
			selectAllBox.setChecked(true);
		}
	}
	
	public void uncheckSelectAll() {
		if (selectAllBox != null) {
			selectAllBox.setChecked(false);
		}
	}
	
	public void dismiss() {
		setHighlight(false);
		dialogHelper.dismiss();
	}
	
	public PopupBase getDialogHelper() {
		return dialogHelper;
	}

	@Override
	public void onClick(View view) {
		// Clicks are routed by view id, so the listener set on each control in bindListeners lands
		// in one of these cases.
		switch (view.getId()) {
		case R.id.chkBoxSelectAll:
			onCheckChanged(view);
			break;
		case R.id.cancelGroups:
			dismiss();
			break;
		case R.id.saveGroups:
			saveSelection();
			break;
		}
	}
}
