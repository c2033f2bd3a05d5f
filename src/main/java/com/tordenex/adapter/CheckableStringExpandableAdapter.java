/*
 * Shows Chapter groups with their Topic children in an expandable list, with a checkbox on every
 * row. Each checkbox's state comes from whether the chapter id or topic id is in one shared
 * selected list. Each bind creates a new click listener holding that row's positions, and the
 * listener checks the selected list to choose between addSelected and removeSelected. setSelected
 * swaps the list and asks the view to redraw so the checkboxes follow it.
 */
package com.tordenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;

import vn.icp.ebook365.R;

/**
 * Groups are Chapter objects and children are their Topic objects. A single selected list holds both
 * book ids and topic ids.
 */
public class CheckableStringExpandableAdapter extends BaseExpandableListAdapter {

  /**
   * Must hold Chapter objects, because every lookup casts by position.
   */
  private ArrayList groups;

  /**
   * Package-visible so the click listeners can test membership. contains compares with equals, so
   * ids match by value.
   */
  ArrayList selected;

  private Context context;

  public CheckableStringExpandableAdapter(Context context, ArrayList
          groups, ArrayList selected) {
    this.context = context;
    this.groups = groups;
    this.selected = selected;
  }

  /**
   * Returns the topic id for a child row. Both positions must be in range of the groups list and
   * of that chapter's topics.
   */
  final String getChildKey(int groupPosition, int childPosition) {
    return ((Topic) ((Chapter) groups.get(groupPosition)).getTopics().get(childPosition)).getId();
  }

  public String getGroupKey(int groupPosition) {
    return ((Chapter) groups.get(groupPosition)).getId();
  }
  /**
   * Sets selected
   * @param selected the selected to set
   */
  public void setSelected(ArrayList selected) {
    this.selected = selected;
    this.notifyDataSetChanged();
  }

  public void removeSelected(String id) {
  }

  public void addSelected(String id) {
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {

    Topic child = (Topic) ((Chapter) groups.get(groupPosition)).getTopics().get
            (childPosition);
    // Returns the topic's title rather than the Topic itself, and getChildView casts it to String.
    return child.getTitle();
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {

    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View
          convertView, ViewGroup parent) {

    String child = (String) getChild(groupPosition, childPosition);

    View row = convertView;
    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.adapter_feeds_filter_content, null);
    }

    TextView txtFeedsContent = (TextView) row.findViewById(R.id.txtFeedsContent);
    TextView txtSeprator = (TextView) row.findViewById(R.id.feedsFilterSeprator);
    CheckBox checkBox = (CheckBox) row.findViewById(R.id.chkboxFeedsContent);

    String id = getChildKey(groupPosition, childPosition);
    // Checked state is set on every bind because a reused row may still show another item's state.
    if (selected.contains(id))
      checkBox.setChecked(true);
    else
      checkBox.setChecked(false);

    checkBox.setOnClickListener(new ChildCheckClickListener(this, groupPosition, childPosition));

    txtFeedsContent.setText(child);

    // The separator is hidden under the last child of each group.
    if (isLastChild)
      txtSeprator.setVisibility(View.GONE);
    else
      txtSeprator.setVisibility(View.VISIBLE);

    return row;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    // A chapter whose topics are null reports zero children.
    return ((Chapter) groups.get(groupPosition)).getTopics() != null ? ((Chapter) groups.get(groupPosition)).getTopics().size() : 0;
  }

  @Override
  public Object getGroup(int groupPosition) {
    return ((Chapter) groups.get(groupPosition)).getTitle();
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup
          parent) {

    String group = (String) getGroup(groupPosition);

    View row = convertView;

    if (row == null) {
      LayoutInflater inflater = (LayoutInflater) context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      row = inflater.inflate(R.layout.adapter_feeds_chapter_filter, null);
    }

    TextView txtFeedsHeader = (TextView) row.findViewById(R.id.txtFeedsHeader);
    CheckBox checkBox = (CheckBox) row.findViewById(R.id.chkboxFeeds);

    String id = getGroupKey(groupPosition);
    if (selected.contains(id))
      checkBox.setChecked(true);
    else
      checkBox.setChecked(false);
    checkBox.setOnClickListener(new GroupCheckClickListener(this, groupPosition));

    txtFeedsHeader.setText(group);

    return row;
  }

  /**
   * Ids are plain positions, so they do not stay with an item when the data changes.
   */
  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }
}
