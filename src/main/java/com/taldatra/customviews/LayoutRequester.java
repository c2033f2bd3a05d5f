/*
 * A Runnable that requests a new layout of its list when it runs.
 */
package com.taldatra.customviews;

class LayoutRequester implements Runnable {
	final HorizontalListView list;
	
	LayoutRequester(HorizontalListView list)
	{
		this.list=list;
	}

	public void run() {
		list.requestLayout();
	}

}
