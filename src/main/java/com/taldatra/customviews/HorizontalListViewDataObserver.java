/*
 * Forwards adapter notifications to the list: a change sets dataChanged under the list's lock, an
 * invalidation calls reset, and both then redraw and relayout the list.
 */
package com.taldatra.customviews;

import android.database.DataSetObserver;

class HorizontalListViewDataObserver extends DataSetObserver {
	
	final HorizontalListView list;
	
	HorizontalListViewDataObserver(HorizontalListView list)
	{
		this.list=list;
	}
	
	@Override
	public void onChanged()
	{
		synchronized(list){
			list.dataChanged = true;
		}
		list.invalidate();
		list.requestLayout();   
	}

	@Override
	public void onInvalidated(){
		list.reset();
		list.invalidate();
		list.requestLayout();       
	}
	
}
