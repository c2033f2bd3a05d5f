/*
 * Draws one row per Bookmark in a topic, labelling each with its 1-based position. Each row's
 * delete button is bound to a DeleteBookmarkClickListener carrying that bookmark's id, chapter id
 * and topic id. Views are recycled through ItemViewHolder tags.
 */
package com.tordenex.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.tordenex.bookmark.Bookmark;
import vn.icp.ebook365.R;

public class BookmarkItemAdapter extends BaseAdapter {
	/**
	 * Holds Bookmark objects; getView casts each element to Bookmark.
	 */
	ArrayList items;
	private Context context;
	private int layoutResId;

	public BookmarkItemAdapter(Context context, int resource, ArrayList list) {
		this.layoutResId = resource;
		this.context = context;
		this.items = list;
	}

	/**
	 * Empty hook called by the delete listener; BookmarkChapterAdapter overrides it to edit the
	 * chapter tree.
	 */
	public void onDeleteBookmark(String bookmarkId, String chapterId,
			String topicId) {

	}

	public int getCount() {
		return this.items == null ? 0 : this.items.size();
	}

	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemViewHolder viewHolder = null;
		if (convertView == null) {
			// The context must be an Activity, because the cast here throws otherwise.
			convertView = ((Activity) context).getLayoutInflater().inflate(layoutResId, parent, false);
			viewHolder = new ItemViewHolder();
			
			viewHolder.thumbnail 	= (ImageView) convertView.findViewById(R.id.img_book_content);
			viewHolder.label 		= (TextView) convertView.findViewById(R.id.txt_listcontent);
			viewHolder.deleteButton = (ImageView) convertView.findViewById(R.id.delete_btn);
			viewHolder.deleteButton.setVisibility(View.VISIBLE);
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ItemViewHolder) convertView.getTag();
		}
		// The delete button is bound on every call, so a recycled row deletes the bookmark it shows.
		String bookmarkId = ((Bookmark) this.items.get(position)).getId();
		String chapterId = ((Bookmark) this.items.get(position)).getChapterId();
		String topicId = ((Bookmark) this.items.get(position)).getTopicId();
		viewHolder.deleteButton.setTag("delete_"+bookmarkId);
		viewHolder.deleteButton.setOnClickListener(new DeleteBookmarkClickListener(this,bookmarkId,chapterId,topicId));
		// The label is the BOOKMARK string followed by the position plus one; the third row shows
		// that text followed by 3.
		viewHolder.label.setText(context.getString(R.string.BOOKMARK)
				+ (position + 1));
		viewHolder.thumbnail.setVisibility(View.GONE);
		return convertView;
	}
	
}
