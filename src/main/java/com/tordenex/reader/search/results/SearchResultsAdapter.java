/*
 * Feeds an expandable list of search hits grouped by chapter. Each group is a HashMap with
 * "topicName", "chapName" and a "searchItems" list. Each item is a HashMap with "title", "url",
 * "type" and "linkedBookTitle". Group headers show the chapter, the topic when one is set, and an
 * arrow for the expanded state. Child rows show the title, with every case-insensitive occurrence
 * of the search term highlighted when highlighting is enabled, plus an icon chosen by type. A
 * detail line and its spacing depend on whether the item is a hyperlink or weblink.
 */
package com.tordenex.reader.search.results;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vn.icp.ebook365.R;

public class SearchResultsAdapter extends BaseExpandableListAdapter {

	private Context context;
	/**
	 * Raw list of group HashMaps. Each must hold an ArrayList under "searchItems", or child
	 * lookups and counts throw.
	 */
	private ArrayList groups;

	private String searchTerm = "";
	/**
	 * Read only when choosing the icon for "file" items.
	 */
	private String source;
	private Boolean highlightEnabled = false;

	public SearchResultsAdapter(Context context, ArrayList groups,
			String searchTerm, Boolean highlightEnabled, String source) {
		this.searchTerm = searchTerm;
		this.context = context;
		this.groups = groups;
		this.highlightEnabled = highlightEnabled;
		this.source = source;
	}

	public Object getChild(int groupPosition, int childPosition) {
		HashMap groupInfo = (HashMap) this.groups.get(groupPosition);
		ArrayList<HashMap<String, Object>> info = (ArrayList<HashMap<String, Object>>) groupInfo
				.get("searchItems");
		return info.get(childPosition);
	}

	public long getChildId(int groupPosition, int childPosition) {
		// The id is the product of the positions, so (2,3) and (3,2) both give 6 and every child
		// of group 0 gives 0. hasStableIds returns false.
		return groupPosition * childPosition;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		HashMap child = (HashMap) this.getChild(groupPosition, childPosition);

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.adapter_search_child_view, null);
			// A freshly inflated row stores the layout's original bottom margin of txt_content as
			// an Integer tag. Recycled rows keep it, so the hyperlink branch can restore that
			// margin after the other branch replaced it with contentTextPadding.
			convertView.setTag(((RelativeLayout.LayoutParams) convertView
					.findViewById(R.id.txt_content).getLayoutParams()).bottomMargin);
		}

		TextView txtContent = (TextView) convertView
				.findViewById(R.id.txt_content);

		TextView txtAnnotationDetail = (TextView) convertView
				.findViewById(R.id.txtAnnotationDetail);

		ImageView imgSearchView = (ImageView) convertView
				.findViewById(R.id.imgSearchView);

		String title = (String) child.get("title");
		String url = (String) child.get("url");
		String type = (String) child.get("type");
		String linkedBookTitle = (String) child.get("linkedBookTitle");

		txtContent.setText(highlight(title, searchTerm));

		// Hyperlinks and weblinks show the detail line and use the original margin. Every other
		// type, null included, hides it and uses the padding dimension.
		if (type != null
				&& (type.equals("hyperlink") || type.equals("weblink"))) {
			txtAnnotationDetail.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) txtContent
					.getLayoutParams();
			lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin,
					(Integer) convertView.getTag());
			txtContent.setLayoutParams(lp);
		} else {
			txtAnnotationDetail.setVisibility(View.GONE);

			RelativeLayout.LayoutParams mlp = (RelativeLayout.LayoutParams) txtContent
					.getLayoutParams();

			int dim = (int) context.getResources().getDimension(
					R.dimen.contentTextPadding);
			mlp.setMargins(mlp.leftMargin, mlp.topMargin, mlp.rightMargin, dim);
			txtContent.setLayoutParams(mlp);

		}

		// Cleared first because a recycled row may still show the previous item's detail. When
		// both are set, linkedBookTitle wins over url because it is written last.
		txtAnnotationDetail.setText("");
		if (url != null && !url.equals("")) {
			txtAnnotationDetail.setText(url);
		}

		if (linkedBookTitle != null && !linkedBookTitle.equals("")) {
			txtAnnotationDetail.setText(linkedBookTitle);
		}

		setTypeIcon(type, imgSearchView);

		return convertView;
	}

	public int getChildrenCount(int groupPosition) {
		HashMap groupInfo = (HashMap) this.groups.get(groupPosition);
		ArrayList info = (ArrayList) groupInfo.get("searchItems");
		// Throws if the group has no "searchItems" list.
		return info.size();
	}

	public Object getGroup(int groupPosition) {
		return (HashMap) this.groups.get(groupPosition);
	}

	public int getGroupCount() {
		return this.groups.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		HashMap groupData = (HashMap) this.getGroup(groupPosition);
		String topicName = (String) groupData.get("topicName");
		String chapName = (String) groupData.get("chapName");

		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(
					R.layout.adapter_search_header, null);
		}

		TextView txtTopicName = (TextView) convertView
				.findViewById(R.id.txt_topic_name);
		TextView txtChapterName = (TextView) convertView
				.findViewById(R.id.txt_chapter_name);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.img_arrow);

		txtChapterName.setText(chapName);
		txtTopicName.setText(topicName);

		int paddingPx = (int) context.getResources().getDimension(
				R.dimen.contentTextPadding);

		// topicName must be non-null. An empty topic hides its view and gives the chapter name
		// padding on all four sides. Otherwise the bottom padding is 0 so the chapter sits against
		// the topic line.
		if (topicName.equals("")) {
			txtTopicName.setVisibility(View.GONE);
			txtChapterName.setPadding(paddingPx, paddingPx, paddingPx,
					paddingPx);
		} else {
			txtTopicName.setVisibility(View.VISIBLE);
			txtChapterName.setPadding(paddingPx, paddingPx, paddingPx, 0);
		}

		convertView.setBackgroundResource(R.drawable.list_enrichment_selector);

		txtTopicName.setTextColor(context.getResources().getColor(
				R.color.dark_grey));
		convertView.setBackgroundColor(context.getResources().getColor(
				R.color.searchViewColor));
		// The arrow icon follows the expansion state passed in by the list on each redraw.
		if (isExpanded)
			arrow.setBackgroundResource(R.drawable.ic_list_expanded);
		else
			arrow.setBackgroundResource(R.drawable.ic_list_collapse);
		return convertView;

	}

	/**
	 * False, so the list does not treat the position-derived ids from getChildId as identities.
	 */
	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * Pattern.quote makes the term literal, so characters such as "." or "(" are not regex syntax.
	 * When enabled, each match gets a background span: for "cell" in "Cells and cell walls", spans
	 * cover 0–4 and 10–14. When disabled, the text is returned without spans.
	 */
	private CharSequence highlight(String originalText, String searchTerm) {

		SpannableStringBuilder originalTextSpan = new SpannableStringBuilder(
				originalText);

		Pattern pattern = Pattern.compile(Pattern.quote(searchTerm),
				Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(originalText);

		if (highlightEnabled) {
			while (matcher.find()) { // Find each match of our search term

				int startPos = matcher.start();
				int endPos = matcher.end();

				int searchBackgroundColor = context.getResources().getColor(
						R.color.searchBackgroundColor);

				originalTextSpan.setSpan(
						new BackgroundColorSpan(searchBackgroundColor),
						startPos, endPos, 0);
			}
		}
		return originalTextSpan;
	}

	private void setTypeIcon(String type, ImageView imgSearchView) {

		if (type != null) {

			imgSearchView.setVisibility(View.VISIBLE);

			if (type.equals("note"))
				imgSearchView.setImageResource(R.drawable.ic_search_note);
			else if (type.equals("weblink"))
				imgSearchView.setImageResource(R.drawable.ic_search_weblink);
			else if (type.equals("hyperlink"))
				imgSearchView.setImageResource(R.drawable.ic_search_hyperlink);
			else if (type.equals("voice"))
				imgSearchView.setImageResource(R.drawable.ic_search_voice);
			else if (type.equals("file")) {
				// "file" items take their icon from the list's source: enrichments get
				// ic_file_icon and other sources get ic_search_file.
				if (source.equals("enrichments")) {
					imgSearchView.setImageResource(R.drawable.ic_file_icon);
				} else {
					imgSearchView.setImageResource(R.drawable.ic_search_file);
				}
			}

			else if (type.equals("image"))
				imgSearchView.setImageResource(R.drawable.ic_image_icon);
			else if (type.equals("audio"))
				imgSearchView.setImageResource(R.drawable.ic_audio_icon);
			else if (type.equals("video"))
				imgSearchView.setImageResource(R.drawable.ic_video_icon);
			else if (type.equals("tip"))
				imgSearchView.setImageResource(R.drawable.ic_tips_icon);
			else if (type.equals("quiz"))
				imgSearchView.setImageResource(R.drawable.ic_quiz_icon_toc);
			else if (type.equals("gallery"))
				imgSearchView.setImageResource(R.drawable.ic_ppt_icon);
			else if (type.equals("html"))
				imgSearchView.setImageResource(R.drawable.ic_html_icon);
			else if (type.equals("file")) {
				imgSearchView.setImageResource(R.drawable.ic_file_icon);
			} else if (type.equals("doc")) {
				imgSearchView.setImageResource(R.drawable.ic_file_doc);
			} else if (type.equals("pdf")) {
				imgSearchView.setImageResource(R.drawable.ic_file_pdf);
			} else if (type.equals("spreadsheet")) {
				imgSearchView.setImageResource(R.drawable.ic_file_spreadsheet);
			}

			else
				imgSearchView.setImageResource(R.drawable.ic_file_other);

		} else {

			// A null type hides the icon. Any non-null type not matched above falls back to
			// ic_file_other.
			imgSearchView.setVisibility(View.GONE);

		}

	}

}
