package com.tordenex.reader.annotation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tordenex.reader.annotation.model.AttachedFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter class to generate the list of items in the Files Annotation view
 */
public class FileAnnotationAdapter extends BaseAdapter {

	// JSON Array containing the items to be displayed in the grid
	private JSONArray items;

	/**
	 * Supplies the AttachedFile for each item id.
	 */
	FileAnnotationActivity activity;

	/**
	 * True if the current mode of the parent is "view/edit", and false
	 * otherwise
	 */
	boolean editMode = false;

	View.OnClickListener itemClickListener = new AdapterClickListener(this);

	public FileAnnotationAdapter(FileAnnotationActivity activity,
			JSONArray items, boolean editMode) {
		this.activity = activity;
		this.items = items;
		this.editMode = editMode;
	}

	/**
	 * Handles a click on an item; does nothing here
	 * 
	 * @param v
	 */
	public void onItemClick(View v) {

	}

	/**
	 * Sets the JSONArray of items that should be contained in this adapter
	 * 
	 * @param items
	 */
	public void setItems(JSONArray items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Sets the adapter to view/edit/create mode
	 * 
	 * @param editMode
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null array counts as an empty list.
		return (items == null) ? 0 : items.length();
	}

	@Override
	public Object getItem(int pos) {
		// Returns null when get throws, e.g. for an index out of range.
		Object ret = null;
		try {
			ret = items.get(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids shift whenever items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be an AnnotationFileView.
		AnnotationFileView tile = (AnnotationFileView) convertView;
		try {
			JSONObject object = items.getJSONObject(position);
			String id = object.getString("id");
			AttachedFile file = activity.loadData(id);
			if (tile == null) {
				tile = new AnnotationFileView(this, activity, parent);
				tile.bind(file, object);
			} else if (!id.equals(tile.getTag())) { // we should always check
													// whether or not the view
													// should be updated
				tile.stopObserving();
				tile.bind(file, object);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return tile;
	}

}
