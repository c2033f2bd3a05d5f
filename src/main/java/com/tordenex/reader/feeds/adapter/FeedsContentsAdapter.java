/*
 * Feeds annotations into an ExpandableListView grouped by chapter. Each group is a HashMap whose
 * "feedsItem" list holds Annotation rows and whose "chapName" and "topicName" give the header
 * text. getGroupView draws the headers, and getChildView fills a cached VoicePlaybackView holder
 * for each row with help from the shared FeedAnnotationPlayer. Button clicks go through onClick to
 * public hook methods that are empty in this class, while taps on the highlight strip, subtitle
 * and end text go through small listener objects that call onHighlightClick and onNoteClick.
 * setGroups and setAnnotationList swap the data in place, so the list only redraws after
 * notifyDataSetChanged.
 */
package com.tordenex.reader.feeds.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import com.taldatra.util.AppUtils;
import com.tordenex.main.AppState;
import com.tordenex.reader.annotation.model.Annotation;

import vn.icp.ebook365.R;

public class FeedsContentsAdapter extends BaseExpandableListAdapter implements
		OnClickListener {
    
	/**
	 * Only its size is read here: when AppState.endpoint is "2", a null or empty list dims the
	 * share icon instead of making it clickable.
	 */
	private ArrayList annotationList; 
	/**
	 * Each entry is cast to HashMap and must hold a "feedsItem" ArrayList of Annotation; if that
	 * key is missing, getChildrenCount and getChild throw a NullPointerException.
	 */
	private ArrayList groups;

	private Activity activity;
	
	/**
	 * Shared player that builds each row's text, icons and type-specific container, and decides
	 * whether an annotation belongs to another user.
	 */
	private FeedAnnotationPlayer helper;
	
	private String userId;
	
	public FeedsContentsAdapter(Activity activity, ArrayList groups, ArrayList annotationList,String userId) {
		
		// The player is only fetched here, not created. It is the same
		// FeedAnnotationPlayer.getInstance() accessor FeedsTimeAdapter uses after createInstance.
		// Created here too when the contents tab loads first or the player belongs to an earlier screen.
		if (FeedAnnotationPlayer.getInstance() == null || FeedAnnotationPlayer.activity != activity) FeedAnnotationPlayer.createInstance(activity, annotationList, userId);
		helper = FeedAnnotationPlayer.getInstance();
		
		this.activity = activity;
		this.groups = groups;
		this.annotationList = annotationList;
		this.userId = userId;
		
	}
	
	/**
	 * Stops the shared player's playback; nothing in this adapter calls it, so the owning screen
	 * has to call it when it is torn down.
	 */
	public void onDestroy() {
		Log.d("reader", "Content onDestroy");
		helper.stopPlayback();
	}	

	public void setAnnotationList(ArrayList annotationList) {
		this.annotationList = annotationList;
	}
	
	public void setGroups(ArrayList groups) {
		this.groups = groups;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		
		return ((ArrayList) ((HashMap) groups.get(groupPosition)).get("feedsItem")).get(childPosition);
	}

	/**
	 * The id is the product of the two positions, for example group 2, child 3 gives 6.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {

		return groupPosition * childPosition;
	}

	/**
	 * Returns a value from 0 to 5 via getAnnotationType, so the list only recycles a row view for
	 * another child of the same annotation type.
	 */
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		
		int type = getAnnotationType((Annotation) getChild(groupPosition,childPosition));
		
		return type;
	
	}
	
	@Override
	public int getChildTypeCount() {
	
		// Must stay one more than the largest value getAnnotationType returns, which is 5; the
		// list requires every child type to fall in 0 up to this count minus one.
		return 6;
	
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
	
		// This cast holds only while every "feedsItem" entry is an Annotation.
		final Annotation annotation = (Annotation) getChild(groupPosition,childPosition);
		final String annotId = annotation.getId();
		final String type = annotation.getType();
	
		// A new row inflates the child layout once and caches the looked-up views in a
		// VoicePlaybackView stored as the view's tag; a recycled row reads that tag back below.
		if (convertView == null) {
			
			LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.adapter_feeds_contents_child, null);
			
			VoicePlaybackView holder = new VoicePlaybackView();
			
			holder.controlsLayout = (LinearLayout)convertView.findViewById(R.id.annotation_container);
			
			holder.playLabel = (TextView)convertView.findViewById(R.id.user);
			holder.pauseIcon = (ImageView)convertView.findViewById(R.id.img_user);
			
			holder.headerLayout = (RelativeLayout)convertView.findViewById(R.id.common_elements_container_parent);

			helper.setCompoundIcon(holder, type);

			holder.timeLabel = (TextView)convertView.findViewById(R.id.txt_groups_count);
			holder.titleText = (TextView)convertView.findViewById(R.id.txt_time_updated);
					
			holder.playIcon = (ImageView)convertView.findViewById(R.id.img_jumpto);
			holder.closeIcon = (ImageView)convertView.findViewById(R.id.img_edit_annotation);
			holder.rewindIcon = (ImageView)convertView.findViewById(R.id.img_delete_annotation);
			holder.forwardIcon = (ImageView)convertView.findViewById(R.id.img_share_annotation);

			holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.highlight_container); 
			holder.divider = convertView.findViewById(R.id.filter_border);
			holder.shareIcon = (ImageView)convertView.findViewById(R.id.img_highlight_color);

			convertView.setTag(holder);
		}
		else {
			
			convertView.getTag();
			
		}
		
		Boolean isOtherUser = helper.isOtherUsersAnnotation(annotation);
	
		Spanned text = helper.buildCreatedByText(annotation.getRangeText(),type);
		
		String time = AppUtils.getTimeAgo(annotation.getLastModifiedTime(),activity);
		
		// One less than the length of getGroups(); for example, a length of 3 gives 2 and shows
		// the group count, while a length of 1 gives 0 and keeps it hidden.
		int sharedCount = annotation.getGroups().length() - 1;

		VoicePlaybackView holder = (VoicePlaybackView) convertView.getTag();
		
		holder.setAnnotation(annotation);
		
		applyAvatarLayout(holder);
		
		helper.bindAnnotation(holder, annotation);
		
		helper.inflateContainer(holder,type,annotation);

		holder.playLabel.setText(text);
		
		// An empty result from getTimeAgo falls back to the sometimes_ago string; in both cases
		// the "ago" string is appended after a space.
		String recordedTime = "";
		
		if (time.equals("")) {
			recordedTime = activity.getResources().getString(R.string.sometimes_ago);
		} else {
			recordedTime = time;
		}
		
		holder.titleText.setText(recordedTime+" "+activity.getResources().getString(R.string.ago));
		
		// Hidden first because a recycled row may still show the previous row's count; a
		// sharedCount of 2 shows "2 " followed by the groups string.
		holder.timeLabel.setVisibility(View.GONE);
		if (sharedCount > 0) {
			holder.timeLabel.setVisibility(View.VISIBLE);
			holder.timeLabel.setText(sharedCount+" "+activity.getResources().getString(R.string.groups));
		}
		
		// The delete icon carries the id string, not the Annotation, to match the String cast in
		// onClick's img_delete_annotation case.
		holder.rewindIcon.setTag(annotation.getId());
		holder.rewindIcon.setOnClickListener(this);
		
		// The jump and edit icons carry the whole Annotation, which onClick casts back.
		holder.playIcon.setTag(annotation);
		holder.playIcon.setOnClickListener(this);
		
		holder.closeIcon.setTag(annotation);
		holder.closeIcon.setOnClickListener(this);

		// The progress layout and inactive icon are wired only when the holder has an inactive
		// icon; both carry the id string that onClick's String casts expect.
		if (holder.inactiveIcon != null) {
			holder.progressLayout.setTag(annotation.getId());
			holder.inactiveIcon.setTag(annotation.getId());
			holder.progressLayout.setOnClickListener(this);
			holder.inactiveIcon.setOnClickListener(this);
		}

		// Reset to visible so a recycled row starts from a known state; the highlight branch and
		// the endpoint check below may hide it again.
		holder.forwardIcon.setVisibility(View.VISIBLE);

		if (holder.bottomLayout != null && holder.closeIcon !=null) {
			
			holder.bottomLayout.setTag(annotId);

			// A highlight shows the bottom strip and hides edit and share; every other type does
			// the reverse.
			if (type.equals("highlight")) {
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.closeIcon.setVisibility(View.GONE);	
				holder.forwardIcon.setVisibility(View.GONE);
			} else {
				holder.bottomLayout.setVisibility(View.GONE);
				holder.closeIcon.setVisibility(View.VISIBLE);	
				holder.forwardIcon.setVisibility(View.VISIBLE);
			}

		}

		// A new listener is made on each bind, so it holds this row's annotation and passes
		// holder.shareIcon as the anchor view.
		holder.bottomLayout.setOnClickListener(new HighlightClickListener(this, holder, annotation));
		
		if (holder.subtitleText != null) {
			holder.subtitleText.setOnClickListener(new ItemClickListener(this, annotation));
		}

		if (holder.endText != null) {
			holder.endText.setOnClickListener(new GroupClickListener(this, annotation));
		}

		// Edit and delete are disabled when the player reports the annotation as another user's,
		// and re-enabled otherwise, because a recycled row keeps the previous row's state.
		if (isOtherUser) {
			helper.disableView(holder.rewindIcon);	
			helper.disableView(holder.closeIcon);
		} else {
			helper. enableView(holder.rewindIcon);	
			helper.enableView(holder.closeIcon);
		}
		
		holder.rewindIcon.setTag(annotId);
		holder.rewindIcon.setOnClickListener(this);
		
		// Runs last, so it overrides the earlier visibility settings: unless AppState.endpoint
		// equals "2", share and the group count are hidden; otherwise share is fully opaque and
		// clickable when annotationList has entries, and drawn at half alpha when it does not.
		if (AppState.endpoint.equals("2") == false) {
			holder.forwardIcon.setVisibility(View.GONE);
			holder.timeLabel.setVisibility(View.GONE);
		} else if (annotationList != null && annotationList.size()> 0) {
			holder.forwardIcon.setAlpha(1f);
			holder.forwardIcon.setTag(annotation);
			holder.forwardIcon.setOnClickListener(this);
		} else {
			holder.forwardIcon.setAlpha(0.5f);
		}
		
		// Reset on every bind, then hidden for the last child of a group so that no separator
		// follows it.
		holder.divider.setVisibility(View.VISIBLE);
		if(isLastChild) {
			holder.divider.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	/**
	 * When the showAnnotationAvatar resource is true, the avatar is shown; otherwise it is hidden
	 * and the header gets full width with left and top margins taken from dimension resources.
	 */
	private void applyAvatarLayout(VoicePlaybackView holder) {

			
		if(activity.getResources().getBoolean(R.bool.showAnnotationAvatar)) {

			if(holder.pauseIcon != null) {
				holder.pauseIcon.setVisibility(View.VISIBLE);
			}
		} else {

			LinearLayout.LayoutParams msgParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
			msgParams.setMargins((int)activity.getResources().getDimension(R.dimen.content_common_elements_left_margin), (int)activity.getResources().getDimension(R.dimen.content_common_elements_without_avataar_top_margin), 0, 0);
        
			if(holder.pauseIcon != null) {
				holder.pauseIcon.setVisibility(View.GONE);
				holder.headerLayout.setLayoutParams(msgParams);
			}
        
			holder.pauseIcon.setLayoutParams(msgParams);

		}

	}
	
	// Maps the annotation type to the child view type.
	private int getAnnotationType(Annotation annotation) {
		
		// An unknown type keeps 0, the same view type as "note"; for example "voice" gives 4 and
		// "file" gives 5.
		int iconType = 0;
		String type = annotation.getType();
		
		if (type.equals("file"))  { iconType = 5; }
		if (type.equals("note"))  { iconType = 0; }
		
		if (type.equals("highlight"))   { iconType = 1; }
		if (type.equals("weblink"))  { iconType = 2; }

		if (type.equals("hyperlink"))  { iconType = 3; }
		
		if (type.equals("voice"))  { iconType = 4; }
		
		return iconType;
		
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
	
		return ((ArrayList) ((HashMap) groups.get(groupPosition)).get("feedsItem")).size();
	
	}

	@Override
	public Object getGroup(int groupPosition) {
	
		return (HashMap) groups.get(groupPosition);
	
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
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

	
		HashMap item = (HashMap) getGroup(groupPosition);
		String topicName = (String) item.get("topicName");
		String chapName = (String) item.get("chapName");

	
		// A header view is inflated only when none is recycled, and its text and arrow are set
		// again on every call.
		if (convertView == null) {
		
			LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.adapter_feeds_contents_group, null);
		}
		
	
		TextView txtName = (TextView) convertView.findViewById(R.id.txt_chapter);
		TextView txtTime = (TextView) convertView.findViewById(R.id.txt_topic);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.img_arrow);

	
		txtName.setTypeface(null, Typeface.BOLD);
	
		txtName.setText(chapName);
	
		// The topic line stays hidden unless topicName is non-null, which clears any old topic
		// left on a recycled header.
		txtTime.setVisibility(View.GONE);
	
		if (topicName != null) {

			txtTime.setVisibility(View.VISIBLE);
			txtTime.setText(topicName);
		}

		// A group with children shows the collapse icon when expanded and the expand icon when
		// collapsed; an empty group hides the arrow.
		if (isExpanded && getChildrenCount(groupPosition) != 0) {
			
			arrow.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.ic_collapse_grey);
		
		} else if (!isExpanded && getChildrenCount(groupPosition) != 0) {
			
			arrow.setVisibility(View.VISIBLE);
			arrow.setBackgroundResource(R.drawable.ic_expand_grey);
		
		} else {
			arrow.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}
	
	
	/**
	 * Dispatches on the view id; each case casts the tag to the type getChildView stored on that
	 * view, so changing a tag's type means changing its cast here. Ids with no case are ignored.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
			case R.id.progressBarLayout: {
				onProgressBarClick(((String)v.getTag()));
			} break;
			case R.id.img_jumpto: {  
				Annotation annotation = (Annotation) v.getTag();
				onJumpToAnnotation(annotation);
			} break;
			case R.id.img_edit_annotation: {
				Annotation annotation = (Annotation) v.getTag();
				onEditAnnotation(annotation);
			} break;
			case R.id.img_delete_annotation: {
				onDeleteAnnotation((String) v.getTag());
			} break;
			case R.id.img_share_annotation: {
				Annotation annotation = (Annotation) v.getTag();
				onShareAnnotation(annotation, v);
			} break;
			case R.id.img_voice_download: {
				onVoiceDownload((String) v.getTag());
			} break;
    	}
	}
	
	/**
	 * This hook and the ones below do nothing in this class; onClick and the row listeners call
	 * them with the tapped annotation or its id, so a click only has an effect if a subclass
	 * overrides them.
	 */
	public void onNoteClick(Annotation annotation) {
		
		
	}

	public void onHighlightClick(Annotation annotation, View anchor) {
	
		
	}

	public void onJumpToAnnotation(Annotation annotation) {
		
		
	}
	
	public void onEditAnnotation(Annotation annotation) {
		
		
	}

	public void onDeleteAnnotation(String annotationId) {
		
		
	}
	
	public void onShareAnnotation(Annotation annotation, View anchor) {
		
		
	}
	
	public void onVoiceDownload(String id) {
		
		
	}
	
	public void onProgressBarClick(String annotationId) {
		
		
	}

}
