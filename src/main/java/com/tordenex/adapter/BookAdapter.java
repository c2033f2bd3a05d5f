/*
 * Backs a list or grid of Book rows built from one layout, each row a view that observes its own
 * book. Rows are reused only for the same book id and rebuilt otherwise. The onItemClick,
 * onTagSelected and onStatusChanged hooks do nothing here and are meant for subclasses; rows call
 * them on clicks, on remote covers and on status changes.
 */
package com.tordenex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import com.taldatra.util.AppUtils;
import com.tordenex.bookshelf.model.Book;

public class BookAdapter extends BaseAdapter {
	/** List items */
	private ArrayList items;
    /**
     * Subscription type the rows match against, such as library, organization or portal.
     */
    String sourceType="";
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
        	onItemClick(view);
        }
    };
	 int layoutId;
	 AppUtils imageLoader;
	 /** Context */
     Context context;
    public BookAdapter(Context context,int layoutId, ArrayList items,String source_type) {
        this.layoutId = layoutId;
        this.context = context;
    	this.items=items;
    	this.imageLoader = AppUtils.getInstance();
    	this.sourceType  = source_type;
	}
    /**
     * Replaces the list without notifying observers, so the caller has to call
     * notifyDataSetChanged.
     */
    public void setItems(ArrayList items){
    	this.items=items;
    }
    @Override
	public int getCount() {
    	return items==null?0:items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Reuse the row view only when it already shows the same book
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BookItemView itemView = (BookItemView)convertView;
		Book book = (Book) items.get(position);
		String bookId = book.getBookId();
		// The row's tag is the book id set by setBook, so a recycled row that shows another book
		// is thrown away.
		if (itemView == null || (itemView != null && !bookId.equals(itemView.getTag()))) { // Create a new view for this book.
			if (itemView != null) {
				// Stops the discarded row from reacting to its old book's events.
				itemView.unobserve();
			}
			itemView = new AdapterBookItemView(this, context, parent);
			itemView.setBook(book,true);			
		} 
		itemView.bind(book);
		// Id "0" marks the restricted placeholder, which has no download state.
		if (!bookId.equals("0"))
			itemView.handleDownloadStatus(book.getDownloadStatus());  // Handle download status
		return itemView;
    }
    public void onItemClick(View v){
    }
    public void onTagSelected(String bookId){
    }
    public void onStatusChanged(Integer downloadStatus){    	
    }
}
