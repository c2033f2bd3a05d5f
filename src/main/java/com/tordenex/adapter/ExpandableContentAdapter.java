/*
 * Shows Chapter objects as groups and their topic titles as children, with two flags controlling
 * how rows look. When enabled is false, every row is greyed. When hideUnavailable is set, chapters
 * that are not for sample are greyed. Greyed child rows are also disabled. The group arrow carries
 * a GroupArrowClickListener that collapses or expands the group through the parent
 * ExpandableListView. updateData swaps in new data and flags and refreshes the list, but only for
 * a non-empty list.
 */
package com.tordenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;

import vn.icp.ebook365.R;

public class ExpandableContentAdapter extends BaseExpandableListAdapter {
    private Context context;
    private ArrayList groups;

    /**
     * Both flags are boxed and unboxed in conditions, so enabled must not be null.
     */
    private Boolean hideUnavailable = false, enabled;

    public ExpandableContentAdapter(Context context, ArrayList groups, Boolean hideUnavailable, Boolean enabled) {
        this.context = context;
        this.groups = groups;
        this.hideUnavailable = hideUnavailable;
        this.enabled = enabled;

    }



    /**
     * A chapter with a null topic list counts as empty. Topic counts 2, 0 and null give 1.
     */
    public int getNonEmptyGroupCount(){
        int count = 0;
        for(int i=0; i<getGroupCount(); i++){
            if(getChildrenCount(i) != 0){
                count += 1;
            }
        }
        return count;
    }


    /**
     * An empty list is ignored entirely, including the flags, so the old data and look remain. A
     * null list throws at size().
     */
    public void updateData(ArrayList groups, Boolean hideUnavailable, Boolean enabled){
        if(groups.size() > 0){
            this.groups = groups;
            this.hideUnavailable = hideUnavailable;
            this.enabled = enabled;
            notifyDataSetChanged();
        }
    }



    public Object getChild(int groupPosition, int childPosition) {
        // Assumes a non-null topic list. The list only asks for a child when getChildrenCount
        // returned more than zero.
        return ((Topic) ((Chapter) groups.get(groupPosition)).getTopics().get(childPosition)).getTitle();
    }



    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

	/*
	 * this method is accessed each time for creating and showing
	 * the child views of expandable list view to get the position of
	 * the group and child this method is called
	 */

    public View getChildView(int groupPosition, final int childPosition, final boolean isLastChild,
                             View convertView, final ViewGroup parent) {
        final String title = (String) getChild(groupPosition, childPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context.getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.adapter_content_row, null);
        }

        TextView txtChapterName = (TextView) convertView.findViewById(R.id.txt_content);

        View separator = (View) convertView.findViewById(R.id.view_content_seprator);

        txtChapterName.setText(title);

        Chapter book = (Chapter) groups.get(groupPosition);


        // defaultone when enabled
        txtChapterName.setTextColor(context.getResources().getColor(R.color.overviewDescColor));
        // Defaults are restored first because a recycled row may have been greyed and disabled by
        // an earlier bind.
        convertView.setEnabled(true);

        // A disabled list greys every row. Otherwise a row is greyed only when hiding unavailable
        // content and its chapter is not for sample.
        if (enabled == false || (hideUnavailable  && book.isForSample() == false)) {
            txtChapterName.setTextColor(context.getResources().getColor(R.color.light_grey));
            convertView.setEnabled(false);
        }

        return convertView;
    }


    public int getChildrenCount(int groupPosition) {
        return (((Chapter) groups.get(groupPosition)).getTopics() != null ? ((Chapter) groups.get(groupPosition)).getTopics().size()
                : 0);
    }

    public Object getGroup(int groupPosition) {
        // An empty or null list yields an empty title instead of an index error.
        return (groups != null && groups.size() > 0 ?
                ((Chapter) groups.get(groupPosition)).getTitle()
                : "");
    }



    public int getGroupCount() {
        return groups.size();
    }



    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

	/*
	 * this method is accessed each time for creating and showing the group views
	 * of expandable list view to get the position of the group this method is called
	 */

    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String title = (String) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = infalInflater.inflate(R.layout.adapter_header_content, null);
        }

        TextView txtChapterName = (TextView) convertView.findViewById(R.id.txt_chapter_name);

        ImageView btnArrow = (ImageView) convertView.findViewById(R.id.img_arrow);
        txtChapterName.setText(title);

        // A disabled list gets a flat background, so it has no pressed or selected states.
        if(enabled){
            convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
        }else{
            convertView.setBackgroundColor(context.getResources().getColor(R.color.listviewBackground));
        }

        txtChapterName.setTextColor(context.getResources().getColor(R.color.dark_grey));


        Chapter book = null;
        // Guards the lookup so book stays null for an out-of-range position; the check below
        // allows for that.
        if(groups.size() > 0 && groupPosition < groups.size()){
            book = ((Chapter) groups.get(groupPosition));
        }


        // An expanded group with topics is highlighted only when enabled. A group with no topics
        // hides its arrow, whether or not it is expanded.
        if (isExpanded && getChildrenCount(groupPosition) != 0) {
            // this post settings for already expanded
            if(enabled) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.overviewListSelected));
                txtChapterName.setTextColor(context.getResources().getColor(R.color.white)); // if clicked
            }
            btnArrow.setVisibility(View.VISIBLE);
            btnArrow.setBackgroundResource(R.drawable.ic_list_expanded);
        } else if ((isExpanded == false) && getChildrenCount(groupPosition) != 0) {
            if(enabled) {
                convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
            }// defaultone when enabled
            txtChapterName.setTextColor(context.getResources().getColor(R.color.dark_grey));
            btnArrow.setVisibility(View.VISIBLE);
            btnArrow.setBackgroundResource(R.drawable.ic_list_collapse);
        }else{
            // no children: hide the arrow
            btnArrow.setVisibility(View.GONE);
        }

        // Runs after the branches above, so grey overrides the white text of an expanded group.
        if (!enabled || (hideUnavailable  && book != null && book.isForSample() == false)) {
            // gray color for disabled
            txtChapterName.setTextColor(context.getResources().getColor(R.color.light_grey));
        }

        // A new listener on each bind captures that bind's expanded state. The parent must be an
        // ExpandableListView, or the click throws ClassCastException.
        btnArrow.setOnClickListener(new GroupArrowClickListener(this, isExpanded, parent, groupPosition));


        return convertView;
    }

    public boolean hasStableIds() {

        return false;
    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {

        return true;
    }

}
