/*
 * Backs a flat list of Annotation rows, each bound into a cached VoicePlaybackView holder with
 * help from the shared FeedAnnotationPlayer. The constructor always creates the player for this
 * activity and filter list, and FeedsContentsAdapter reuses it when created for the same activity.
 * onClick tells the player which annotation was picked and calls public hooks that are empty here,
 * while highlight, subtitle and end-text taps use the Time listener classes. onStop and onDestroy
 * pass lifecycle events on to the player.
 */
package com.tordenex.reader.feeds.adapter;

import android.app.Activity;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.taldatra.util.AppUtils;
import com.tordenex.main.AppState;
import com.tordenex.reader.annotation.model.Annotation;

import vn.icp.ebook365.R;

public class FeedsTimeAdapter extends BaseAdapter implements
		OnClickListener {

	/**
	 * Each entry is cast to Annotation; a null list is allowed and gives a count of 0.
	 */
	private ArrayList items;
	/**
	 * Handed to the player at construction; after that only its size is read, to decide whether
	 * sharing is enabled.
	 */
	private ArrayList filterList;
	
	private final Activity activity;

	private String userId;

	private FeedAnnotationPlayer helper;
	
	public FeedsTimeAdapter(Activity activity, ArrayList items, ArrayList fitlerList, String userId) {

		// Creates the player on every construction, unlike FeedsContentsAdapter, which creates one
		// only when none exists for its activity.
		FeedAnnotationPlayer.createInstance(activity,fitlerList,userId);
	
		helper = FeedAnnotationPlayer.getInstance();
		
		this.activity = activity;
		this.items = items;
		this.filterList = fitlerList;

		this.userId = userId;
		
	}
	
	public Annotation getAnnotation(int position) {
		return (Annotation) items.get(position);
	}
	
	public void onDestroy() {
		Log.d("reader", "Time onDestroy");
		helper.stopPlayback();
	}
		
	/**
	 * Neither lifecycle method is called by the adapter itself, so the owning screen must forward
	 * onStop and onDestroy.
	 */
	public void onStop() {
		helper.pauseAndSave();
	}

	public void setItems(ArrayList items) {
		this.items = items;
	}

	public void setFilterList(ArrayList filterList) {
		this.filterList = filterList;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {

		return getAnnotation(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		// This cast holds only while every item is an Annotation.
		Annotation annotation = (Annotation) items.get(position);
	
		String annotId = annotation.getId();
		String type = annotation.getType();
		String timestamp = annotation.getRangeSpanKey();
		String note = annotation.getNote();
		String time = AppUtils.getTimeAgo(annotation.getLastModifiedTime(),activity);
				
		// A new row inflates its layout once and caches the looked-up views in a VoicePlaybackView
		// stored as the view's tag.
		if (convertView == null) {
		
			VoicePlaybackView holder = new VoicePlaybackView();
		
			convertView = activity.getLayoutInflater().inflate(R.layout.adapter_feeds_time, null);
		
			holder.controlsLayout = (LinearLayout)convertView.findViewById(R.id.annotation_container);
		
			holder.contentLayout = (RelativeLayout)convertView.findViewById(R.id.common_elements_container);

			holder.pauseIcon = (ImageView)convertView.findViewById(R.id.img_user);
			
			holder.playLabel = (TextView)convertView.findViewById(R.id.user);

			holder.pauseLabel = (TextView)convertView.findViewById(R.id.txt_time_updated);
				
			holder.timeLabel = (TextView)convertView.findViewById(R.id.txt_groups_count);
		
			holder.durationLabel = (TextView)convertView.findViewById(R.id.txt_chapter);
		
			holder.nameText = (TextView)convertView.findViewById(R.id.txt_topic);
			// pauseLabel and nextText both point to the txt_time_updated view, so that view shows
			// the time text set below.
			holder.nextText = (TextView)convertView.findViewById(R.id.txt_time_updated);

			holder.playIcon = (ImageView)convertView.findViewById(R.id.img_jumpto);
			holder.closeIcon = (ImageView)convertView.findViewById(R.id.img_edit_annotation);
			holder.bottomLayout = (RelativeLayout)convertView.findViewById(R.id.highlight_container);
			holder.rewindIcon = (ImageView)convertView.findViewById(R.id.img_delete_annotation);
			holder.forwardIcon = (ImageView)convertView.findViewById(R.id.img_share_annotation);

			holder.shareIcon = (ImageView)convertView.findViewById(R.id.img_highlight_color);
		
			convertView.setTag(holder);
		}
	
		VoicePlaybackView holder = (VoicePlaybackView) convertView.getTag();
		
		holder.setAnnotation(annotation);
	
		helper.inflateContainer(holder,type,annotation);
	
		// One less than the length of getGroups(); for example, 3 gives 2 and shows "2 " followed
		// by the groups string, while 1 gives 0 and keeps the label hidden.
		int sharedCount = annotation.getGroups().length() - 1;
		
		Spanned text = helper.buildCreatedByText(annotation.getRangeText(),type);
		
		applyAvatarLayout(holder);
		
		helper.bindAnnotation(holder, annotation);
		
		holder.playLabel.setText(text);
	
		// Set on every bind, so a recycled row shows the icon for the current row's type.
		helper.setCompoundIcon(holder, type);
		
		String recordedTime = "";
		
		// An empty result from getTimeAgo falls back to the sometimes_ago string before the "ago"
		// string is appended.
		if (time.equals("")) {
			recordedTime = activity.getResources().getString(R.string.sometimes_ago);
		} else {
			recordedTime = time;
		}
		
		holder.nextText.setText(recordedTime+" "+activity.getResources().getString(R.string.ago));
	
		holder.timeLabel.setVisibility(View.GONE);
		if (sharedCount > 0) {
			holder.timeLabel.setVisibility(View.VISIBLE);
			holder.timeLabel.setText(sharedCount+" "+activity.getResources().getString(R.string.groups));
		}
		
		// The chapter line shows the range span key; the note line is shown only for a non-null,
		// non-empty note, so "" keeps it hidden.
		holder.durationLabel.setText(timestamp);
		
		holder.nameText.setVisibility(View.GONE);
		
		if (note != null && note.equals("") == false) {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(note);
		}
		
		holder.playIcon.setTag(annotation);
		holder.playIcon.setOnClickListener(this);
		
		holder.closeIcon.setTag(annotation);
		holder.closeIcon.setOnClickListener(this);
		
		// The progress layout and inactive icon are wired only when present, and they carry the id
		// string that onClick's String casts expect.
		if (holder.inactiveIcon != null) {
			holder.progressLayout.setTag(annotation.getId());
			holder.inactiveIcon.setTag(annotation.getId());
			holder.progressLayout.setOnClickListener(this);
			holder.inactiveIcon.setOnClickListener(this);
		}
				
		// Reset for a recycled row; the highlight branch and the endpoint check below may hide it
		// again.
		holder.forwardIcon.setVisibility(View.VISIBLE);
		
		if (holder.bottomLayout != null && holder.closeIcon !=null) {
			
			holder.bottomLayout.setTag(annotId);
			
			if (type.equals("highlight")) {
				holder.bottomLayout.setVisibility(View.VISIBLE);
				holder.closeIcon.setVisibility(View.GONE);	
				holder.forwardIcon.setVisibility(View.GONE);
				
			} else {

				holder.forwardIcon.setVisibility(View.VISIBLE);
				holder.bottomLayout.setVisibility(View.GONE);
				holder.closeIcon.setVisibility(View.VISIBLE);	
			}
			
			// Attached only when the bottom layout and edit icon exist, and it passes the tapped
			// view itself as the anchor.
			holder.bottomLayout.setOnClickListener(new TimeHighlightClickListener(this, annotation));
		}

		if (holder.subtitleText != null) {
			holder.subtitleText.setOnClickListener(new TimeItemClickListener(this, annotation));
		}

		if (holder.endText != null) {
			holder.endText.setOnClickListener(new TimeGroupClickListener(this, annotation));
		}

		
		// Here the delete icon carries the Annotation itself, to match the Annotation cast in this
		// class's onClick; the contents adapter tags it with the id string instead.
		holder.rewindIcon.setTag(annotation);
		holder.rewindIcon.setOnClickListener(this);
		
		// Overrides the earlier share visibility: unless AppState.endpoint equals "2", share and
		// the group count are hidden; otherwise share is clickable only when filterList has
		// entries, and drawn at half alpha when it does not.
		if (AppState.endpoint.equals("2") == false) {
			holder.forwardIcon.setVisibility(View.GONE);
			holder.timeLabel.setVisibility(View.GONE);
		} else if (filterList != null && filterList.size()> 0) {
			holder.forwardIcon.setAlpha(1f);
			holder.forwardIcon.setTag(annotation);
			holder.forwardIcon.setOnClickListener(this);
		} else {
			holder.forwardIcon.setAlpha(0.5f);
		}
		
		// Edit and delete are reset on every bind, disabled for another user's annotation and
		// enabled otherwise.
		if (helper.isOtherUsersAnnotation(annotation) == true) {
			helper.disableView(holder.rewindIcon);
			helper.disableView(holder.closeIcon);
		} else {
			helper.enableView(holder.rewindIcon);
			helper.enableView(holder.closeIcon);
		}
		
		return convertView;
	}

	private void applyAvatarLayout(VoicePlaybackView holder) {

		if(activity.getResources().getBoolean(R.bool.showAnnotationAvatar)) {

			if(holder.pauseIcon != null) {
				holder.pauseIcon.setVisibility(View.VISIBLE);
			}
		} else {

			RelativeLayout.LayoutParams msgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
			msgParams.setMargins((int)activity.getResources().getDimension(R.dimen.common_elements_container_right_margin),
           	(int)activity.getResources().getDimension(R.dimen.common_elements_container_top_margin),
           	(int)activity.getResources().getDimension(R.dimen.common_elements_container_right_margin), 0);
        
			if(holder.pauseIcon != null) {
				holder.pauseIcon.setVisibility(View.GONE);
			}
        
			if(holder.contentLayout != null) {
				holder.contentLayout.setLayoutParams(msgParams);
			}
		}
	}
	
	/**
	 * For edit, the player is told first with true; for jump, the hook runs first and then the
	 * player is told with false; for delete and share, the player is told with false first. Delete
	 * passes on only the id read from the tagged Annotation.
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
				helper.onAnnotationSelected(annotation, false);
			} break;
			case R.id.img_edit_annotation: {
				Annotation annotation = (Annotation) v.getTag();
				helper.onAnnotationSelected(annotation, true);
				onEditAnnotation(annotation);
			} break;
			case R.id.img_delete_annotation: {
				Annotation annotation = (Annotation) v.getTag();
				helper.onAnnotationSelected(annotation, false);
				onDeleteAnnotation(annotation.getId());
			} break;
			case R.id.img_share_annotation: {
				Annotation annotation = (Annotation) v.getTag();
				helper.onAnnotationSelected(annotation, false);
				onShareAnnotation(annotation,v);
			} break;
			case R.id.img_voice_download: {
				onVoiceDownload((String) v.getTag());
			} break;
    	}
	}
	
	/**
	 * This hook and the ones below do nothing in this class, so these clicks only have an effect
	 * if a subclass overrides them.
	 */
	public void onProgressBarClick(String annotationId) {
		
		
	}
	
	public void onHighlightClick(Annotation annotation, View anchor) {
		
		
	}
	
	public void onNoteClick(Annotation annotation) {
		
		
	}

	public void onJumpToAnnotation(Annotation annotation) {
		
		
	}
	
	public void onEditAnnotation(Annotation annotation) {
		
		
	}

	public void onDeleteAnnotation(String annotationId) {
		
		
	}
	
	public void onShareAnnotation(Annotation annotation,View anchor) {
		
		
	}
	
	public void onVoiceDownload(String id) {
		
		
	}
	
}
