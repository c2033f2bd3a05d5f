/*
 * Backs a two-level list of enrichment content in which groups are chapters and children are
 * topics, each topic row holding an inner list of ContentItems. Chapter maps carry "chapName",
 * "topics" and a Boolean "isSample"; topic maps carry "topicName" and "list_enrichment". Each
 * child row gets a new EnrichmentChapterAdapter whose item actions reach the activity through
 * overviewListener. Rows of sample chapters take taps through EnrichmentItemClickListener to
 * onEnrichmentClicked, while rows of other chapters are dimmed and disabled.
 */
package com.tordenex.adapter;

import android.app.Activity;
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

import com.tordenex.overview.OverviewCallback;
import vn.icp.ebook365.R;

public class EnrichmentExpandableAdapter2 extends BaseExpandableListAdapter {
  private Activity activity;
  private ArrayList chapters;
  OverviewCallback overviewListener;
  public EnrichmentExpandableAdapter2(Activity activity, ArrayList list) {
    this.activity = activity;
    this.chapters = list;
    // The activity must implement OverviewCallback, or construction throws a ClassCastException.
    overviewListener = (OverviewCallback) this.activity;
  }
  
  private ArrayList getTopics(int groupPosition) {
    return (ArrayList )((HashMap)this.chapters.get(groupPosition)).get("topics");
  }
  
  public Object getChild(int groupPosition, int childPosition) {
    return getTopics(groupPosition).get(childPosition);
  }
  
  
  /**
   * Empty hook that receives the tapped item's url and spine id; a subclass supplies the
   * behaviour.
   */
  public void onEnrichmentClicked(String url, String spineId) {
  }  
  
  public long getChildId(int groupPosition, int childPosition) {
    return childPosition;
  }

  public View getChildView(int group_idx, final int item_idx, boolean isLastChild, View convertView, ViewGroup parent) {
    HashMap mapSection = (HashMap)getChild(group_idx, item_idx);
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
      convertView = infalInflater.inflate(R.layout.adapter_enrichment_row, null);
    }
    // Every chapter map must hold a Boolean under "isSample"; a null value would fail when it is
    // unboxed in the checks below.
    final Boolean isSample = (Boolean) ((HashMap) chapters.get(group_idx)).get("isSample");
    TextView txt_content = (TextView)convertView.findViewById(R.id.txt_content);
    ListView lst_content_ = (ListView)convertView.findViewById(R.id.listview_);
    View headerDivider = convertView.findViewById(R.id.header_divider);
    
    final ArrayList itemList = (ArrayList)mapSection.get("list_enrichment");
    String topicName = (String)mapSection.get("topicName");
    
    // The inner list is sized to show every item without scrolling.
    int Height = activity.getResources().getDimensionPixelSize(R.dimen.enrichmentListviewItemSize)*itemList.size() + activity.getResources().getDimensionPixelSize(R.dimen.innerSizeEnrichment);
    // Width -1 is MATCH_PARENT. Example: with an item size of 40px, inner size of 20px and 2
    // items, the height is 100px.
    lst_content_.setLayoutParams(new LinearLayout.LayoutParams(-1, Height));
    
    // Built anew on each call over the topic's live item list, passing the chapter's sample flag
    // on to control click wiring.
    ListAdapter imageAdapter = new EnrichmentChapterAdapter( this, this.activity, R.layout.adapter_enrichment_listcontent, itemList, topicName, isSample );
    lst_content_.setAdapter(imageAdapter);

    txt_content.setText(topicName);
    // Both branches set visibility because a recycled row may arrive with the header hidden by an
    // earlier nameless topic.
    if(topicName.equals("")){
    	headerDivider.setVisibility(View.GONE);
    	txt_content.setVisibility(View.GONE);
    } else {
    	headerDivider.setVisibility(View.VISIBLE);
    	txt_content.setVisibility(View.VISIBLE);
    }
    
    // Alpha and enabled state are reset in both branches because convertView may come from a row
    // of the other kind.
    if(isSample){
	    lst_content_.setAlpha(1f);
	    lst_content_.setEnabled(true);
	    lst_content_.setOnItemClickListener(new EnrichmentItemClickListener(this, itemList));
    } else {
    	lst_content_.setAlpha(0.5f);
    	lst_content_.setEnabled(false);
    }
    
    return convertView;
  }
  
  public int getChildrenCount(int groupPosition) {
    return getTopics(groupPosition).size();
  }

  public Object getGroup(int groupPosition) {
    return (String)((HashMap)this.chapters.get(groupPosition)).get("chapName");
  }

  public int getGroupCount() {
    return chapters.size();
  }

  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  public View getGroupView(int group_idx, boolean isExpanded, View convertView, ViewGroup parent) {
    String headerTitle = (String)getGroup(group_idx);    
    if (convertView == null) {
      LayoutInflater infalInflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
      convertView = infalInflater.inflate(R.layout.adapter_header_content, null);
    } 
    TextView lblListHeader = (TextView)convertView.findViewById(R.id.txt_chapter_name);
    ImageView img_arrow = (ImageView)convertView.findViewById(R.id.img_arrow);
    lblListHeader.setText(headerTitle);
    
    convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
    lblListHeader.setTextColor(activity.getResources().getColor(R.color.dark_grey));
    Boolean isSample = (Boolean)((HashMap)chapters.get(group_idx)).get("isSample");
    // The collapsed branch resets background, colour and arrow because convertView may have been
    // drawn expanded.
    if(isExpanded == true) {
    	convertView.setBackgroundColor(activity.getResources().getColor(R.color.overviewListSelected));
    	lblListHeader.setTextColor(activity.getResources().getColor(R.color.white));
    	img_arrow.setBackgroundResource(R.drawable.ic_list_expanded);
    } else {
    	convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
    	lblListHeader.setTextColor(activity.getResources().getColor(R.color.dark_grey));
    	img_arrow.setBackgroundResource(R.drawable.ic_list_collapse);
    }	
    // Header dimming follows the same sample flag as the child rows, so both levels of a
    // non-sample chapter look disabled.
    if(!isSample){
    	lblListHeader.setAlpha(0.5f);
    } else {
    	lblListHeader.setAlpha(1f);
    }
    return convertView;
  }

  /**
   * Ids are plain positions, so they are not tied to particular chapters or topics.
   */
  public boolean hasStableIds() {
    return false;
  }

  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
    
}
