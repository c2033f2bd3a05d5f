/*
 * Finishes a LoadFeedsTask2 load on the UI thread. It dismisses the progress dialog and shows the
 * empty view when nothing loaded. Otherwise it creates the adapter on the first load, or gives
 * later loads' list and filter tags to the existing adapter.
 */
package com.tordenex.reader.feeds.annotations;

import android.view.View;

class UpdateViewRunnable implements Runnable {

	private final LoadFeedsTask2 loader;

	
	UpdateViewRunnable(LoadFeedsTask2 loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		
		if(loader.progressDialog != null && loader.progressDialog.isShowing())
			loader.progressDialog.dismiss();
		
		if(loader.owner.annotations.size()==0){
			loader.owner.emptyView.setVisibility(View.VISIBLE);
			loader.owner.listView.setVisibility(View.GONE);
		}
		else{
			loader.owner.emptyView.setVisibility(View.GONE);
			loader.owner.listView.setVisibility(View.VISIBLE);
	
			// An empty first load leaves adapter null until a later load has items.
			if(loader.owner.adapter == null){
				loader.owner.createAdapter();
				loader.owner.listView.setAdapter(loader.owner.adapter);				
			}
			else{
				loader.owner.adapter.setItems(loader.owner.annotations);
				loader.owner.adapter.setFilterList(loader.owner.filterTags);
				loader.owner.adapter.notifyDataSetChanged();							
			}
			
		}
		
	}

}
