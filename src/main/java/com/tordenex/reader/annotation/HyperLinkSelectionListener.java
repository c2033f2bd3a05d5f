/*
 * Handles picking a chapter in the hyperlink screen. It stores the chapter from the chapter
 * adapter, syncs the spinner and the adapter's selected position, and then calls onSaveComplete.
 */
package com.tordenex.reader.annotation;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONObject;

class HyperLinkSelectionListener implements AdapterView.OnItemSelectedListener {
	final HyperLinkActivity activity;
	
	HyperLinkSelectionListener(HyperLinkActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long itemId) {
		// a newly selected chapter marks the view as dirty.
		activity.selectedChapter = (JSONObject) activity.chapterAdapter.getItem(position);
		activity.dirty = true;
		activity.chapterSpinner.setSelection( position );
		activity.chapterAdapter.setSelectedPosition( position );
		// Redraws the rows so the newly selected position shows as highlighted.
		activity.chapterAdapter.notifyDataSetChanged();
		activity.onSaveComplete(); 
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Only logs; the activity's stored chapter and dirty flag stay as they were.
		Log.d("JSLog", "onNothingSelected---- " + parent);
	}
}
