/*
 * Lists ContentItem rows using EnrichmentView as the recycled row view. Row clicks are routed
 * through handleItemClick and onItemDetail to the overridable onItemAction. A view's tag is
 * compared with item ids, both to reuse views and to find the clicked item.
 */
package com.tordenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import com.tordenex.main.bookshelf.ContentItem;

public class ContentItemAdapter extends BaseAdapter {
	ArrayList items;
	Context context;
	int layoutResId;
	String topicName;
	
	/**
	 * Click listeners are attached only when this is true.
	 */
	private Boolean isSample = false;

	public ContentItemAdapter(Context context, int layoutId, ArrayList items, String topicName, Boolean isSample) {
		
		this.layoutResId = layoutId;
		this.context = context;
		this.items = items;
		this.topicName = topicName;
		this.isSample = isSample;
	}

	public int getCount() {
		return (this.items == null ? 0 : this.items.size());
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
    /**
     * Overwritten by every getView and bindViewHolder call, so it holds the item bound most
     * recently rather than a clicked one.
     */
    ContentItem currentItem = null;
    
    // Finds the item whose id matches the clicked view's tag.
    ContentItem findItemByView(View view) {
    	for (int i = 0; i < items.size(); i++) {
    		ContentItem item = (ContentItem) items.get(i);
    		// The scan is linear and returns null when no item's id equals the view's tag.
    		if (view.getTag().equals(item.getId())) return item;
		}
    	return null;
    }
    
	private void bindViewHolder(EnrichmentView holder, int position) {
		
		currentItem = (ContentItem) items.get(position);
		
		if (isSample) {
			
				// A new listener pair is attached on every bind, so a recycled view always acts
				// through the current adapter.
				holder.downloadIcon.setOnClickListener( new PrimaryActionClickListener(this) );
				holder.progressLayout.setOnClickListener( new SecondaryActionClickListener(this));
		}
	}
	
	// Picks the action code from the item's download status.
	final void handleItemClick(ContentItem item) {
		
		int status = item.getDownloadStatus();
		
		if (item.isDownloadable()) {
			
			// Example: a downloadable item with status 3 yields onItemAction(5, item), and status
			// 1 leads to action 6 via onItemDetail. Any other status, or any item that is not
			// downloadable, does nothing.
			if(status == 0) 
				
				onItemAction( 4, item);
			else if (status == 3) 
			
				onItemAction( 5, item);
			
			else if (status == 1) 
				
				onItemDetail(item);
		}
	}

	/**
	 * Empty base hook; EnrichmentChapterAdapter forwards the action code to the activity callback.
	 */
	public void onItemAction(int action, ContentItem item) {
		
	}
	
	public void onItemDetail(ContentItem item) {
		
		// Detail requests are reported as action code 6 through the same hook.
		onItemAction( 6, item);
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast requires every recycled view passed in to be an EnrichmentView.
		EnrichmentView view = (EnrichmentView) convertView;
		
		currentItem = (ContentItem) items.get(position);
		String itemId = currentItem.getId();
		
		if (view == null) {
			// Create new view
			view = new EnrichmentView(this, context, parent);
			view.bind();
		} 
		else if (!itemId.equals(view.getTag())){
			// View found, but currently mapping to another item
			// unobserve previous item and rebind
			view.unobserve();
			view.bind();
		} 
			
		// bind ui
		view.refreshState();
		bindViewHolder(view, position);
		
		return view;
	}
}
