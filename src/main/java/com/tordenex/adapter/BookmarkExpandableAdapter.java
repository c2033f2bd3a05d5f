/*
 * Backs a two-level bookmark list in which groups are chapters and children are topics, each topic
 * row holding an inner list of its bookmarks. The shared chapters list is a list of maps: each
 * chapter carries "chapterId", "chapName" and "topicsBookMark", and each topic map carries
 * "topicId", "topicName" and "list_bookmark". Child rows hand each topic's own bookmark list to a
 * new BookmarkChapterAdapter. That row adapter's deletes come back through removeBookmark and then
 * onBookmarkDeleted. Taps come back through BookmarkItemClickListener to onBookmarkClicked.
 */
package com.tordenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.tordenex.bookmark.Bookmark;
import vn.icp.ebook365.R;

public class BookmarkExpandableAdapter extends BaseExpandableListAdapter {
  private Context context;
  /**
   * Stored by reference, so removeBookmark edits the caller's list directly rather than a copy.
   */
  ArrayList chapters;
  
  public BookmarkExpandableAdapter(Context context, ArrayList list) {
    this.context = context;
    this.chapters = list;
  }
  
  /**
   * Every chapter map must hold an ArrayList under "topicsBookMark"; a missing key makes the
   * callers below fail on null.
   */
  public ArrayList getTopics(int groupPosition) {
    return (ArrayList )((HashMap)this.chapters.get(groupPosition)).get("topicsBookMark");
  }
  
  public Object getChild(int groupPosition, int childPosition) {
    return getTopics(groupPosition).get(childPosition);
  }
  
  
  /**
   * Empty hook called with the tapped bookmark's id; a subclass supplies the behaviour.
   */
  public void onBookmarkClicked(String bookmarkId) {
  }  
  
  /**
   * Empty hook called after a delete has been applied to the chapter tree.
   */
  public void onBookmarkDeleted(String bookmarkId, int chap_idx) {
  }
  
  // Removes the bookmark, then drops any topic and chapter left empty.
  protected void removeBookmark(String bookmarkId, String chapId, String topicId){
	  // Chapter and topic ids are compared with equals on the stored value, so each map must hold
	  // a non-null "chapterId" and "topicId".
	  for (int j = 0; j < this.chapters.size(); j++) {
		  HashMap chapter = (HashMap)this.chapters.get(j);
		  if(chapter.get("chapterId").equals(chapId)){
			  ArrayList topics = (ArrayList )chapter.get("topicsBookMark");
			  for (int k = 0; k < topics.size(); k++) {
				  HashMap topic = (HashMap) topics.get(k);
		  		  if (topic.get("topicId").equals(topicId)) {
			  		  ArrayList bookmarks = (ArrayList )topic.get("list_bookmark");
			  		  for (int i = 0; i < bookmarks.size(); i++) {
			  			  Bookmark bmItem = (Bookmark)bookmarks.get(i);
			  			  // Only the first bookmark with a matching id is removed; duplicates
			  			  // beyond it stay.
			  			  if(bmItem.getId().equals(bookmarkId)){
			  				  bookmarks.remove(i);
			  				  break;
			  			  }
					  }
			  		  // Example: a chapter whose one topic holds one bookmark loses the bookmark
			  		  // here, then the topic, then the chapter itself below, so the group count
			  		  // drops by one.
			  		  if(bookmarks.isEmpty()){
			  			  topics.remove(k);
			  		  }
		  		  }
			   }
			  if(topics.isEmpty()){
				  chapters.remove(j);
			  }
		  }
	  }
	  // Makes the expandable list re-read group and child counts from the edited chapters list.
	  this.notifyDataSetChanged();
  }
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  /**
   * Each call builds a fresh inner adapter over the topic's live bookmark list, so removals done
   * through removeBookmark show on the next redraw.
   */
  public View getChildView(int group_idx, final int item_idx, boolean isLastChild, View convertView, ViewGroup parent) {
    HashMap mapSection = (HashMap)getChild(group_idx, item_idx);
    if (convertView == null) {
      // "layout_inflater" is the system service name for the LayoutInflater.
      LayoutInflater infalInflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
      convertView = infalInflater.inflate(R.layout.adapter_enrichment_row, null);
    }
    TextView txt_content = (TextView)convertView.findViewById(R.id.txt_content);
    final ListView lst_content_ = (ListView)convertView.findViewById(R.id.listview_);
   
    final View headerDivider = convertView.findViewById(R.id.header_divider);

    final ArrayList itemList = (ArrayList)mapSection.get("list_bookmark");
   
    String topicName = (String)mapSection.get("topicName");
    // The inner list is sized to show every bookmark without scrolling.
    int Height = this.context.getResources().getDimensionPixelSize(R.dimen.enrichmentListviewItemSize) *itemList.size() + this.context.getResources().getDimensionPixelSize(R.dimen.paddingEnrichmentContentForMobile);
    // Width -1 is MATCH_PARENT. Example: with an item size of 40px, padding of 10px and 3
    // bookmarks, the height is 130px.
    lst_content_.setLayoutParams(new LinearLayout.LayoutParams(-1, Height));
      
    ListAdapter imageAdapter = new BookmarkChapterAdapter( this, this.context, R.layout.adapter_listcontent,itemList);
    lst_content_.setAdapter(imageAdapter);

    txt_content.setText(topicName);
    // Both branches set visibility because a recycled row may arrive with the header hidden by an
    // earlier topic that had no name.
    if(topicName.equals("")){
    	headerDivider.setVisibility(View.GONE);
    	txt_content.setVisibility(View.GONE);
    }
    else{
    	headerDivider.setVisibility(View.VISIBLE);
    	txt_content.setVisibility(View.VISIBLE);
    }
    
    // The listener indexes the same list the inner adapter shows, so a tapped row position maps to
    // its bookmark.
    lst_content_.setOnItemClickListener(new BookmarkItemClickListener( this,itemList));
    
    return convertView;
  }
  
  public int getChildrenCount(int groupPosition) {
    return getTopics(groupPosition).size();
  }

  public Object getGroup(int groupPosition) {
    return (String)((HashMap)this.chapters.get(groupPosition)).get("chapName");
  }

  public int getGroupCount() {
    return this.chapters.size();
  }

  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  public View getGroupView(int group_idx, boolean isExpanded, View convertView, ViewGroup parent) {
    String headerTitle = (String)getGroup(group_idx);    
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater)this.context.getSystemService("layout_inflater");
      convertView = infalInflater.inflate(R.layout.adapter_header_content, null);
    } 
    TextView lblListHeader = (TextView)convertView.findViewById(R.id.txt_chapter_name);
    ImageView img_arrow = (ImageView)convertView.findViewById(R.id.img_arrow);
    lblListHeader.setText(headerTitle);
    
    convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
    lblListHeader.setTextColor(this.context.getResources().getColor(R.color.dark_grey));
    
    // The collapsed branch resets background, colour and arrow because convertView may come from a
    // group that was drawn expanded.
    if(isExpanded == true) {
        convertView.setBackgroundColor(this.context.getResources().getColor(R.color.overviewListSelected));
        lblListHeader.setTextColor(this.context.getResources().getColor(R.color.white));
        img_arrow.setBackgroundResource(R.drawable.ic_list_expanded);
    }else{
        convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
        lblListHeader.setTextColor(this.context.getResources().getColor(R.color.dark_grey));
        img_arrow.setBackgroundResource(R.drawable.ic_list_collapse);
    }	
   
    
    return convertView;
  }

  /**
   * Ids are plain positions, which shift when a delete removes topics or chapters.
   */
  public boolean hasStableIds() {
    return false;
  }

  public boolean isChildSelectable(int arg0, int arg1) {
    return true;
  }
    
}
