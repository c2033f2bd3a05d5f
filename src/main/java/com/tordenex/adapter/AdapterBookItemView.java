/*
 * Row view that forwards every download-status change it handles to its owning BookAdapter's
 * onStatusChanged hook.
 */
package com.tordenex.adapter;

import android.content.Context;
import android.view.ViewGroup;

class AdapterBookItemView extends BookItemView  {
	final BookAdapter adapter2;
	AdapterBookItemView(BookAdapter adapter, Context context,ViewGroup parent) {
		super(adapter, context,parent);
		adapter2 = adapter;
	}
	@Override
	public void onStatusChanged(Integer downloadStatus) {
		adapter2.onStatusChanged(downloadStatus);
	}
}
