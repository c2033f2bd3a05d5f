/*
 * Lists annotation type strings, each with a localised label and a checkbox, and checks each row
 * whose type is in the selected list. Each row caches its label and checkbox in a
 * FilterViewHolder. Each bind attaches a TypeCheckListener that calls selectType or deselectType
 * with that row's type when the checkbox is clicked.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import vn.icp.ebook365.R;

public class CheckableStringListAdapter extends BaseAdapter {
	private ArrayList annotationTypes;
	private ArrayList selectedTypes;
	private final Activity activity;
	private final Typeface boldTypeface;
	private boolean filterActive = false;

	public CheckableStringListAdapter(Activity activity,
			ArrayList annotationList, ArrayList selected) {
		this.activity = activity;
		this.annotationTypes = annotationList;
		this.selectedTypes = selected;

		this.boldTypeface = Typeface.createFromAsset(activity.getAssets(),
				"fonts/Roboto-Bold_A.ttf");
	}

	/**
	 * Maps a type key to its localised label. A type not listed here yields null.
	 */
	private String typeLabel(String annotationType) {
		String result = null;
		if (annotationType.equals("note")) {
			result = activity.getString(R.string.ADD_NOTE);
		} else if (annotationType.equals("weblink")) {
			result = activity.getString(R.string.ADD_WEBLINK);
		} else if (annotationType.equals("hyperlink")) {
			result = activity.getString(R.string.ADD_HYPERLINK);
		} else if (annotationType.equals("highlight")) {
			result = activity.getString(R.string.HIGHLIGHT);
		} else if (annotationType.equals("voice")) {
			result = activity.getString(R.string.ADD_VOICE_ANNOTATION);
		} else if (annotationType.equals("file")) {
			result = activity.getString(R.string.ADD_FILE_ANNOTATION);
		}

		return result;
	}

	public String getTypeAt(int location) {
		return (String) annotationTypes.get(location);
	}

	public void selectType(String id) {

	}

	/**
	 * Sets the selected annotation types
	 * 
	 * @param selected
	 *            the selected types to set
	 */
	public void setSelectedTypes(ArrayList selected) {
		// Only replaces the list, so rows show the new selection when they are next rebound.
		this.selectedTypes = selected;
	}

	/**
	 * Sets filterActive
	 * 
	 * @param filterActive
	 *            the filterActive to set
	 */
	public void setFilterActive(boolean filterActive) {
		this.filterActive = filterActive;
	}

	public void deselectType(String id) {

	}

	@Override
	public int getCount() {
		return annotationTypes == null ? 0 : annotationTypes.size();
	}

	@Override
	public Object getItem(int location) {
		return getTypeAt(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(
					R.layout.adapter_feeds_annotation_filter_content, null);
			FilterViewHolder holder = new FilterViewHolder();
			holder.label = (TextView) convertView
					.findViewById(R.id.txtFeedsContent);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.chkboxFeedsContent);
			convertView.setTag(holder);
		} else {
			final FilterViewHolder holder = (FilterViewHolder) convertView
					.getTag();
			// Cleared on reuse; the checked state is set again below from selectedTypes.
			holder.checkBox.setChecked(false);
		}

		FilterViewHolder holder = (FilterViewHolder) convertView.getTag();
		String item = (String) annotationTypes.get(position);
		holder.label.setText(typeLabel(item));
		// Debug logging of the selected list and this row's type under the JSLogs tag.
		Log.d("JSLogs", "annotationFilterList:" + selectedTypes);

		Log.d("JSLogs", "annotationList:"
				+ (String) annotationTypes.get(position));

		// Membership uses equals, so the stored string must match the type exactly, for example
		// highlight.
		if (selectedTypes.contains(annotationTypes.get(position))) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		String annotationType = (String) annotationTypes.get(position);

		// A new listener is attached on every bind so that a reused checkbox reports this row's
		// type, not the previous one.
		holder.checkBox.setOnClickListener(new TypeCheckListener(this,
				annotationType));
		return convertView;
	}
}
