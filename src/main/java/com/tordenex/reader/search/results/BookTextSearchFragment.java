/*
 * Shows book-text search results as an expandable list grouped by table-of-contents chapter.
 * onCreateView binds the views, reads the contents list and search model from the arguments, and
 * passes the book-text results to onResults. onResults resets state, builds the group maps by
 * resolving each spine id, installs a fresh adapter and expands everything. Companion listener
 * classes work through package-visible fields: they read groups and adapter, adjust expandedCount,
 * switch the toolbar buttons through the enable methods and forward row taps to itemListener.
 */
package com.tordenex.reader.search.results;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordenex.main.bookshelf.Chapter;
import com.tordenex.main.bookshelf.Topic;
import com.tordenex.reader.search.SearchResultCallback;
import com.tordenex.reader.search.SearchResultListener;
import com.tordenex.reader.search.model.SearchResults;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class BookTextSearchFragment extends Fragment implements SearchResultListener {

	private ExpandableListView			resultsList;
	/**
	 * Null until onResults builds it; expandAll and collapseAll test it before use.
	 */
	SearchResultsAdapter				adapter;
	SearchResultCallback				itemListener;
	/**
	 * Keys of groups already made, consulted so each group is created once.
	 */
	ArrayList							spineTitles;
	/**
	 * Group maps in first-appearance order with keys spineId, spineTitle, chapName, topicName and
	 * searchItems; the child click listener reads it by position.
	 */
	ArrayList							groups;
	private TextView 					expandButton;
	private TextView 					collapseButton;
	private ImageView 					noResultImage;
	private TextView 					noResultText;
	private TextView 					resultCountText;
	private ArrayList           		tocEntries;
	/**
	 * Spine id of the previous lookup, letting resolveSpineTitle reuse its last answer.
	 */
	private String						lastSpineId = "";
	private String						hiddenText = "";
	private String						query = "";
	ExpandableListView.OnGroupExpandListener 	groupExpandListener = new BookTextGroupExpandListener(this);
	ExpandableListView.OnGroupCollapseListener 	groupCollapseListener = new BookTextGroupCollapseListener(this);
	View.OnClickListener 				toolbarClickListener = new BookTextToolbarClickListener(this);
	/**
	 * Number of groups currently open. The group expand and collapse listeners change it, and
	 * onResults resets it before a new adapter is set.
	 */
	int 								expandedCount = 0;
	private View 						rootView;
	private String 						chapterName = "";
	private String 						placeholderText = "";
	/**
	 * Chapter id from the last successful lookup, which becomes the grouping key.
	 */
	String								currentTopic = "";
	
	/**
	 * The buttons stay hidden until updateExpandState finds at least one group.
	 */
	private void bindListeners() {
		expandButton.setOnClickListener(toolbarClickListener);
		collapseButton.setOnClickListener(toolbarClickListener);
		resultsList.setOnGroupExpandListener(groupExpandListener);
		resultsList.setOnGroupCollapseListener(groupCollapseListener);
		hideButtons();
	}
	
	/**
	 * Each expandGroup goes through the list view, letting groupExpandListener count the group and
	 * update the buttons.
	 */
	final void expandAll() {
		if (this.adapter != null && resultsList != null){			 
			int count = this.adapter.getGroupCount(); 
			for (int i = 0; i < count; i++){
				resultsList.expandGroup(i);
			}
		}
	}
	
	/**
	 * Enabled button takes the selector drawable and the disabled one the light color;
	 * enableCollapseOnly is the mirror case.
	 */
	final void enableExpandOnly() {
		this.setButtonsVisibility(View.VISIBLE);
		this.expandButton.setEnabled(true);
		this.collapseButton.setEnabled(false);
		this.expandButton.setBackgroundResource(R.drawable.expand_all_selector);
		this.collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
	}
	
	final void enableCollapseOnly() {
		this.setButtonsVisibility(View.VISIBLE);
		this.expandButton.setEnabled(false);
		this.collapseButton.setEnabled(true);
		this.expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
		this.collapseButton.setBackgroundResource(R.drawable.expand_all_selector);
	}
	
	final void enableBothButtons() {
		this.setButtonsVisibility(View.VISIBLE);
		this.expandButton.setEnabled(true);
		this.collapseButton.setEnabled(true);
		this.expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
		this.collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
	}
	
	private void hideButtons() {
		this.setButtonsVisibility(View.INVISIBLE);
	}
	
	/**
	 * Closing goes through the list view, so groupCollapseListener lowers the count and resets the
	 * buttons per group.
	 */
	final void collapseAll() {
		if (this.adapter != null){		 
			int count = this.adapter.getGroupCount(); 
			for (int i = 0; i < count; i++){
				resultsList.collapseGroup(i);
			}
		}
	}
	
	private void showResultList() {
		this.resultsList.setVisibility(View.VISIBLE);
		this.noResultText.setVisibility(View.GONE);
		this.noResultImage.setVisibility(View.GONE);	
		this.resultCountText.setVisibility(View.VISIBLE);				
	}

	private void showNoResultImage() {
		this.resultsList.setVisibility(View.GONE);
		this.noResultText.setVisibility(View.GONE);
		this.noResultImage.setVisibility(View.VISIBLE);		
		this.resultCountText.setVisibility(View.GONE);				
	}
	
	private void showNoResultText() {
		this.resultsList.setVisibility(View.GONE);
		this.noResultText.setVisibility(View.VISIBLE);
		this.noResultImage.setVisibility(View.GONE);
		this.resultCountText.setVisibility(View.GONE);
		this.noResultText.setText(getResources().getText(R.string.NO_RESULT_FOUND));
	}
	
	/**
	 * Binding views and creating both lists must precede onResults, which uses them; the hosting
	 * activity must implement SearchResultCallback for the cast. When the model has no book-text
	 * results, only the background image shows and no adapter exists.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search, container, false);
		
		bindViews(rootView);		
		tocEntries  = (ArrayList) getArguments().getSerializable("tocList");
		
		spineTitles = new ArrayList();
		groups = new ArrayList();
		
		setItemListener((SearchResultCallback) this.getActivity());
		SearchResults model = (SearchResults) getArguments().getSerializable("searchModel");
		JSONArray results = model.getBooktext();
		if (results != null){
			onResults(results, model.getSearchText());
		} else {
			showNoResultImage();
		}
		
		return rootView;
	}
	
	/**
	 * The adapter is built in contents mode over groups; with no groups the child click listener
	 * is never attached.
	 */
	private void buildAdapter() {
		adapter = new SearchResultsAdapter(this.getActivity(), groups, query, true, "contents");
		resultsList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		updateExpandState(adapter.getGroupCount());
		if (groups.size() > 0) {
			resultsList.setOnChildClickListener(new BookTextChildClickListener(this));
		}
	}

	public void setItemListener (SearchResultCallback listener){
		itemListener = listener;
	}
	
	/**
	 * Groups must be filled before the adapter is built, and the adapter must exist before
	 * expandAll. An empty query swaps the message for the background image regardless of the
	 * count.
	 */
	@Override
	public void onResults(JSONArray json, String query) {
		int count;
		expandedCount = 0;
		groups.clear();
		spineTitles.clear();
		this.query = query;
		count = json.length();
		showResultCount(count);		
		buildGroups(json);
		buildAdapter();
		expandAll();
		if (query.length() <= 0) {
			noResultText.setVisibility(View.GONE);
			noResultImage.setVisibility(View.VISIBLE);
		} 
		else
		if (count > 0) {
			// showResultList already hid this view; this just swaps out the loading text left by
			// onSearchFinished.
			noResultText.setText(getResources().getText(R.string.NO_RESULT_FOUND));
		} 
	}
			
	/**
	 * Puts the RESULTS_LOADING string into the message view and hides the background image.
	 */
	@Override
	public void onSearchFinished() {
		noResultText.setVisibility(View.VISIBLE);
		noResultImage.setVisibility(View.GONE);
		noResultText.setText(getResources().getText(R.string.RESULTS_LOADING));
	}
	
	
	/**
	 * Spine entries may be JSON objects carrying spineId or bare ids; anything that fails to parse
	 * is compared as it stands. Null input returns false.
	 */
	private Boolean containsSpineId(String spineId, String[] spines) {
		String spId = spineId;
		if (spines != null)
			for (int i= 0; i < spines.length; i++) {
				try {
					spId = new JSONObject(spines[i]).getString("spineId");
				} catch (JSONException e) {
					spId = spines[i];
				}
				if (spId.equals(spineId)) {
					return true;
				}
			}
		return false;
	}
	// Looks up the table-of-contents entry holding the spine; the result is cached for repeated spine ids.
	private String resolveSpineTitle (String spineId) {
		
		Chapter book;
		ArrayList topics;
		// A repeated id returns the earlier currentTopic; when nothing matches, currentTopic and
		// chapterName keep their previous values.
		if (!lastSpineId.equals(spineId)){
		search:
		for(int i = 0; i < tocEntries.size(); i++ ) {
				book = (Chapter) tocEntries.get(i);
				// Chapter spines are tried before topic spines; the plain break leaves the outer
				// loop, and the labelled break does the same from the inner one.
				if (containsSpineId(spineId, book.getSpines())) {
					currentTopic = book.getId();
					chapterName = book.getTitle();
					break;
				}
				topics = book.getTopics();
				for ( int j = 0; j < topics.size(); j++ ) {
					if (containsSpineId(spineId, ((Topic) topics.get(j)).getSpines())) {
						currentTopic = book.getId();
						chapterName = book.getTitle();
						break search;
					}
				}
		}
	}
	lastSpineId = spineId;
	return currentTopic;
}
	
	private void bindViews(View view) {
		DisplayMetrics metrics = new DisplayMetrics();
	    getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int width = metrics.widthPixels;
		
		resultsList = (ExpandableListView) view.findViewById(R.id.list_contents);	
		// Sets the group indicator near the right edge: a 720-pixel screen at density 2 gives
		// bounds 660 to 710.
		resultsList.setIndicatorBounds(width-dpToPx(30), width-dpToPx(5));
		expandButton = (TextView) view.findViewById(R.id.txt_expand);
		collapseButton = (TextView) view.findViewById(R.id.txt_collapse);
		noResultImage = (ImageView) view.findViewById(R.id.imageViewSearchBg);
		noResultText = (TextView) view.findViewById(R.id.txtNoResultFound);
		resultCountText = (TextView) view.findViewById(R.id.txt_result_count);
		
	
		bindListeners();
	}

	/**
	 * Appends the item to the first group whose spineTitle matches the key; if none matches, the
	 * item is not stored.
	 */
	private void addToGroup (String title, HashMap item){		
		for (int i=0; i < groups.size(); i++) {
			HashMap model = (HashMap) groups.get(i);
			if (((String) model.get("spineTitle")).equals(title)){
				ArrayList items = (ArrayList) model.get("searchItems");
				items.add(item);
				break;
			}			
		}
	}
	
	/**
	 * Excerpt and spineId are required: if excerpt is missing the throw also leaves spineId and
	 * the key empty, yet the item is still grouped. Example: two results from spines of one
	 * chapter and one from another yield two groups, holding two items and one.
	 */
	private void buildGroups(JSONArray response) {
		JSONObject obj;
		int count = response.length();
		for (int i = 0; i < count; i++) {
			obj = new JSONObject();
			String excerpt = "", spineTitle = "", spineId = "";
			try {
				obj = (JSONObject) response.get(i);
				 excerpt = obj.getString("excerpt");
				spineId = obj.getString("spineId");				
				spineTitle = resolveSpineTitle(spineId); 
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			HashMap searchItem = new HashMap();
			searchItem.put("title",excerpt);
			searchItem.put("spineId",spineId);
			searchItem.put("spineTitle",spineTitle);
			// The key is the resolved chapter id, so spines of the same chapter land in one group,
			// whose chapName comes from its first result.
			if (!spineTitles.contains(spineTitle)) {
				spineTitles.add(spineTitle);
				HashMap model = new HashMap();
				groups.add(model);
				model.put("spineId", spineId);
				model.put("spineTitle", spineTitle);
				model.put("chapName", chapterName);				
				model.put("topicName", "");				
				model.put("searchItems", new ArrayList());
			} 
			addToGroup(spineTitle, searchItem);
		}
		
	}
	
	public void showResultCount(int count) {
		if (count > 0) {
			showResultList();
			// A count of 1 picks the singular string, so it reads 1 and that label; any larger
			// count uses the plural.
			String label = count > 1 ? getString(R.string.SEARCH_RESULTS_FOUND) : getString(R.string.SEARCH_RESULT_FOUND);
			this.resultCountText.setText(count+" "+label);
		} else {
			showNoResultText();
		}
	}
	
	private void setButtonsVisibility (int vis) {
		this.expandButton.setVisibility(vis);
		this.collapseButton.setVisibility(vis);
	}
	
	/**
	 * With no groups both buttons stay hidden, since nothing can be expanded.
	 */
	private void updateExpandState(int count) {
		if (count > 0) {
			this.enableExpandOnly();
		} else {
			this.hideButtons();
		}
	}
	
	/**
	 * Rounds to the nearest pixel by adding 0.5 before truncating: 3 dp at density 2.5 is 7.5,
	 * which becomes 8.
	 */
	private int dpToPx(int dp) {
	    float density = this.getResources().getDisplayMetrics().density;
	    return (int)(dp*density + 0.5f);
	}
	
}
