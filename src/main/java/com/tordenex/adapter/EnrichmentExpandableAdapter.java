/*
 * Shows chapters as expandable groups, each a HashMap holding "chapName", "isSample" and a
 * "topicsQuiz" list of topic maps. Each child row holds a topic header and a nested ListView of
 * its "list_quiz" items, backed by a fresh TocAdapter. The nested list is sized to show every row
 * at once. Only sample chapters get a QuizItemClickListener, which reads clickable at click time.
 * That listener calls onReportSelected or onQuizSelected. Both do nothing in this class, so a
 * click has an effect only through an override.
 */
package com.tordenex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import vn.icp.ebook365.R;

public class EnrichmentExpandableAdapter extends BaseExpandableListAdapter {


	/**
	 * Read by QuizItemClickListener on each click and passed negated to every TocAdapter this
	 * class creates.
	 */
	Boolean clickable = true;

	private Context context;

    private ArrayList chapters;

	
	public EnrichmentExpandableAdapter(Context context, ArrayList chapters, Boolean clickable) {
		this.context = context;
	
		this.chapters = chapters;
		this.clickable = clickable;
		
		
	}
	
	
	/**
	 * Each chapter map must hold an ArrayList under "topicsQuiz"; a missing key returns null and
	 * getChildrenCount then throws.
	 */
	public ArrayList getTopics(int groupPosition){
         HashMap map = (HashMap) chapters.get(groupPosition);
        return (ArrayList) map.get("topicsQuiz");
		
	}

	public void onReportSelected(String reportJson) {
	}

	public void onQuizSelected(String url, String spineId) {
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return getTopics(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/*
	 * this method is accessed each time for creating and showing
	 * the child views of expandable list view to get the position of
	 * the group and child this method is called 
	 */
	
	@Override
	public View getChildView(int groupPosition, final int position, boolean isLastChild,
			View convertView, ViewGroup parent) {
		
        HashMap map = (HashMap) getChild(groupPosition, position);
		
		
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.adapter_enrichment_row, null);
		}

        HashMap mapConst = (HashMap )chapters.get(groupPosition);

        // Unboxed in the if below, so every chapter map needs a non-null Boolean "isSample".
        Boolean isSample = (Boolean)mapConst.get("isSample");
		TextView txtContent = (TextView) convertView.findViewById(R.id.txt_content);

        ListView listView = (ListView)convertView.findViewById(R.id.listview_);



		View view = (View) convertView.findViewById(R.id.header_divider);

        ArrayList quizArray = (ArrayList)map.get("list_quiz");
        // Sized so the nested list never scrolls inside the outer list. For example, an item size
        // of 48px and 3 quizzes gives 144px. A null "list_quiz" throws here.
        int heightEach = context.getResources().getDimensionPixelSize(R.dimen.enrichmentListviewItemSize);
        int totalHeightPx = (heightEach*quizArray.size());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, totalHeightPx);
        listView.setLayoutParams(params);


        // A new adapter on every bind, so recycled rows never keep an earlier topic's quizzes.
        TocAdapter quizAdapter = new TocAdapter(context, R.layout.adapter_quiz, quizArray, !clickable);

		listView.setAdapter(quizAdapter);

        String headerTitle  = (String)map.get("topicName");

        txtContent.setText(headerTitle);

        // An empty topic name hides both the header text and its divider, leaving only the quiz
        // list. A null name throws at equals.
        if(headerTitle.equals("")) {
            view.setVisibility(View.GONE);
            txtContent.setVisibility(View.GONE);
        }else{
            view.setVisibility(View.VISIBLE);
            txtContent.setVisibility(View.VISIBLE);
        }


        // Non-sample chapters are shown at half opacity and their nested list is disabled. Sample
        // chapters get a fresh listener bound to the current quizArray.
        if (isSample) {
            listView.setOnItemClickListener(new QuizItemClickListener(this, quizArray));
            listView.setEnabled(true);
            listView.setAlpha(1f);
        } else {
            listView.setEnabled(false);
            listView.setAlpha(0.5f);
        }

        return convertView;

	}

	
	@Override
	public int getChildrenCount(int groupPosition) {
		return getTopics(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
        HashMap map = (HashMap) chapters.get(groupPosition);


		// Groups are represented by their chapter name string, which getGroupView uses as the
		// title.
		return (String)map.get("chapName");

	}
	

	
	@Override
	public int getGroupCount() {
		return chapters.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/*
	 * this method is accessed each time for creating and showing the group views
	 * of expandable list view to get the position of the group 
	 * this method is called   
	 */
	
	@Override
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

        HashMap map = (HashMap) chapters.get(groupPosition);

        Boolean isSample = (Boolean)map.get("isSample");

		
		
		// Every branch below sets background, text color and arrow, because a recycled row may
		// still carry the other state.
		convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
		
		txtChapterName.setTextColor(context.getResources().getColor(R.color.dark_grey));

		if (isExpanded) {
			convertView.setBackgroundColor(context.getResources().getColor(R.color.overviewListSelected));
			txtChapterName.setTextColor(context.getResources().getColor(R.color.white)); // if clicked
			btnArrow.setBackgroundResource(R.drawable.ic_list_expanded);
		} else {
			convertView.setBackgroundResource(R.drawable.list_enrichment_selector);
			txtChapterName.setTextColor(context.getResources().getColor(R.color.dark_grey));
			btnArrow.setBackgroundResource(R.drawable.ic_list_collapse);
		}

        // Matches the dimmed quiz list in getChildView so non-sample chapters look unavailable.
        if(!isSample){

            txtChapterName.setAlpha(0.5f);
        } else {
            txtChapterName.setAlpha(1f);
        }
		
		return convertView;


		
	}

	
	@Override
	public boolean hasStableIds() {
		
		// Ids are plain positions, so they do not identify rows across data changes.
		return false;
	}

	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		
		return true;
	}



}
