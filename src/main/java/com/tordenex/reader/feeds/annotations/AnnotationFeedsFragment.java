/*
 * Shows the annotations of a shared FeedsModel as a list sorted newest first. LoadFeedsTask2 takes
 * the model's list into annotations and sorts it in the background, then UpdateViewRunnable
 * creates or refreshes the adapter on the UI thread. The fragment observes the model and single
 * annotations. Through update it reloads, filters by the model's selected tags, or refreshes the
 * list.
 */
package com.tordenex.reader.feeds.annotations;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.taldatra.event.EventMessage;
import com.tordenex.reader.annotation.model.Annotation;
import com.tordenex.reader.feeds.FeedsActivity;
import com.tordenex.reader.feeds.adapter.FeedsTimeAdapter;
import com.tordenex.reader.feeds.model.FeedsModel;
import com.tordenex.reader.feeds.presenter.FeedsListener;
import com.tordenex.reader.feeds.presenter.FeedsView;
import com.tordenex.util.AppConstants;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class AnnotationFeedsFragment extends Fragment implements FeedsListener, Observer {
	/*
	 * The feeds list and the view shown when there are no feeds
	 */
	ListView listView;
	TextView emptyView;
	ProgressDialog progressDialog = null;

	/*
	 * This is the adapter that populates the content in the lists
	 */
	FeedsTimeAdapter adapter;
	
	/* 
	 * The FeedsModel holding the annotation data; this fragment
	 * observes it for changes
	 */
	FeedsModel feedsModel; 
	
	/* 
	 * The FeedsView of the hosting activity
	 */
	FeedsView feedsHost;

	/* 
	 * The hosting FeedsActivity
	 */
	FeedsActivity feedsActivity;
	
	/* The annotations shown in the list and the filter list
	 * handed to the adapter
	 */
	ArrayList annotations;
	ArrayList filterTags;
	private FeedsObserver feedsObserver;

	
	private void loadFeeds(){		
		new LoadFeedsTask2(this).execute(new Void[]{});				
	}
	
	final void createAdapter(){
		// Requires feedsHost, which onCreateView sets before the first load can reach here.
		String currentBook = feedsHost.getSelectedBook().getGroupId(); 
		adapter = new AnnotationFeedsAdapter(this, c(), annotations, filterTags, currentBook);
	}
	

	
	final void sortAnnotations(){
		// Sorts in place; after a load, annotations is the very list the model returns, so the
		// model's list is reordered too.
		Collections.sort(annotations, new DateComparator(this));	
	}
	
	final void updateEmptyState(){
		if(annotations.size()==0){
			emptyView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
		else{
			emptyView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);	
		}
	}
	
	
	@Override
	public void onBookshelfUpdated(){
		loadFeeds();
	}

	/**
	 * Builds
	 * {"offset":{"x":..,"y":..},"openInEdit":opposite,"launchedFromPage":false,"annotations":[id]}.
	 * With range 10 to 25 and no button, the offset is {"x":10,"y":25}; a button replaces it with
	 * the button's on-screen left and top pixels. A JSONException is only logged, leaving the
	 * affected keys out.
	 */
	String buildOffsetJson(Annotation currentAnnotation, boolean opposite, View selectedButton){

		JSONObject jsonObject = new JSONObject();
		JSONArray annotArray  = new JSONArray(); 
		try{
			int x = currentAnnotation.getStartRange();
			int y = currentAnnotation.getEndRange();

			if(selectedButton!=null){
				int[] location = new int[2];
				selectedButton.getLocationOnScreen(location);				
				x = location[0];
				y = location[1];			
			}

			jsonObject.put("x", x);
			jsonObject.put("y", y);			
		}
		catch(JSONException je){
			je.printStackTrace();
		}

		annotArray.put(currentAnnotation.getId());

		JSONObject objectOuter = new JSONObject();
		try{
			objectOuter.put("offset", jsonObject);
			objectOuter.put("openInEdit", opposite);
			objectOuter.put("launchedFromPage", false);
			objectOuter.put("annotations",annotArray);			
		}
		catch(JSONException je){
			je.printStackTrace();
		}
		
		return objectOuter.toString();
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			
		feedsObserver = new FeedsObserver(this);
		
		// Order matters: views are bound and the host set before the first load, because the
		// load's UI step touches emptyView and listView and createAdapter reads feedsHost.
		feedsModel = (FeedsModel) b().getSerializable(AppConstants.feedsModelKey);
		feedsModel.addObserver(this);
		
		View result = inflater.inflate(R.layout.fragment_feeds_time, container, false);
		bindViews(result);
		setHost((FeedsView) c());
		filterTags = feedsHost.getAnnotations();
		onBookshelfUpdated(); // initial load
		return result;
	}

	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// LoadFeedsTask2 and update use this activity for the progress dialog and runOnUiThread,
		// so it must be attached before a load starts.
		this.feedsActivity = (FeedsActivity) activity;
	}

	private void bindViews(View result) {
		listView   = (ListView) result.findViewById(R.id.listview_feeds);
		emptyView  = (TextView) result.findViewById(R.id.txtNoFeedsFound);
	}
	
	/**
	 * Locale.US lets English day and month names parse whatever the device locale is. On failure
	 * it logs and returns the current time, never null.
	 */
	Date parseDate(String theDate){
		SimpleDateFormat ces = new SimpleDateFormat("EEE MMM dd yyyy kk:mm:ss zzzz", Locale.US);
		Date date = new Date();
		try {
			date = ces.parse(theDate);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}		
		return date;
	}
	
	public void setHost(FeedsView host) {
		this.feedsHost = host;
	}
	
	@Override
	public void k() {		
		super.k();
	}

	/**
	 * Only forwards to the adapter's onStop when an adapter exists; it does not reload items.
	 */
	public void refreshAdapter(){
		if(adapter!=null){
			adapter.onStop();
		}
	}

	@Override
	public void o() {
		if(adapter!=null){
			adapter.onDestroy();
		}
		super.o();
	}

	/**
	 * Runs only when the model has selected tags. An annotation with fewer than two groups is then
	 * dropped outright. Otherwise it is dropped unless each selected tag equals one of its groups:
	 * tags [a,b] with groups [a,c] remove it, because b has no match. A group whose read throws
	 * JSONException counts as no match.
	 */
	private void removeUnmatchedAnnotation(Annotation theAnnotation) {

		ArrayList tags = feedsModel.getSelectedTags();
		int tagSize    = tags.size();
		
		if(tagSize>0){
			if(theAnnotation.getGroups().length()>=2){
				int groupSize = theAnnotation.getGroups().length(); 
		    	for(int i=0;i<tagSize;i++){
		    		boolean matched = false;
		    		for(int j=0;j<groupSize;j++){
		    			try {
							if(((String)tags.get(i)).equals(theAnnotation.getGroups().get(j))){
								matched = true;
								break;
			    			}						
						} catch (JSONException e) {
							e.printStackTrace();
						}
		    		}
		    		// every selected tag has to be among the annotation's groups
		    		if(!matched){
		    			annotations.remove(theAnnotation);
		    			return;
		    		}
				}
			}
			else{
				annotations.remove(theAnnotation);
			}
		}
	}

	@Override
	public void update(Observable observable, Object data) {		
		EventMessage message = (EventMessage) data;
		String event = message.name;
				
		if(event.equals("deleteAnnotation")){
			feedsActivity.runOnUiThread(new DeleteRefreshRunnable(this));			
		}
		else if(event.equals("updateAnnotationFeeds")){
			Annotation theAnnotation = (Annotation) message.data;
			// The adapter adds this observer again on the next edit, highlight or share.
			theAnnotation.deleteObserver(this);			
			// now remove it from the arrayList if it does not fulfill all the criteria
			removeUnmatchedAnnotation(theAnnotation);							
			// Filtering and sorting run on the calling thread; only the adapter refresh is posted
			// to the UI thread.
			sortAnnotations();
			feedsActivity.runOnUiThread(new RefreshAdapterRunnable(this));						

		}
		else if(event.equals("updatedData")){
			loadFeeds(); // reload from the model
		}
	}

}
