/*
 * Supplies context-menu rows as styled TextViews built from the same item maps whose labels were
 * handed to the superclass.
 */
package com.taldatra.customviews;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.icp.ebook365.R;

final class ContextMenuAdapter extends ArrayAdapter{
	final ArrayList items;
	final Context context;
	/**
	 * The superclass gets the label array, which sets its count; ctx is kept for building rows and
	 * items for lookups by position.
	 */
	ContextMenuAdapter(Context context, int textViewResourceId, String[] objects, ArrayList items,Context ctx)
	{
		super(context, textViewResourceId, objects);
		this.items=items;
		this.context=ctx;
	}
	@Override
	public View getView (int position, View convertView, ViewGroup parent)
	{
		final HashMap currentItem=(HashMap)items.get(position);
		String key="label";
		String label=(String) currentItem.get(key);
		// A new TextView is made on every call, with convertView ignored; its tag is the item's
		// "id", so a click handler can read the id from the view.
		TextView text = new TextView(context);
		text.setText(label);
		text.setTag(currentItem.get("id"));
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

		ContextMenu.applyPadding(text);
		text.setTextColor(context.getResources().getColor(R.color.popupTextColor));
	    text.setBackgroundResource(	R.drawable.list_item_selector);
		return text;
	}
}
