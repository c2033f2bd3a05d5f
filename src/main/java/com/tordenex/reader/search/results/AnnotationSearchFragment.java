/*
 * Shows annotation search results as an expandable list grouped by table-of-contents chapter.
 * onCreateView binds the views, reads the contents list and the search model from the arguments,
 * and hands the annotations to onResults. onResults clears the lists, fills groups through
 * buildGroups and resolveSpineTitle, sets a new adapter and opens every group. The separate
 * listener classes share this fragment's package-visible fields: they read groups and adapter,
 * update expandedCount and call the enable methods to switch the toolbar buttons, and the child
 * listener forwards taps to itemListener.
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

public class AnnotationSearchFragment extends Fragment implements
		SearchResultListener {

	private ExpandableListView			resultsList;

	/**
	 * Built by buildAdapter over groups and null until results arrive, which is why expandAll and
	 * collapseAll check it first.
	 */
	SearchResultsAdapter				adapter;
	SearchResultCallback				itemListener;
	/**
	 * Group keys already used, so buildGroups creates each group only once.
	 */
	ArrayList							spineTitles;
	/**
	 * Group maps in first-seen order, each holding spineId, spineTitle, topicName, chapName and a
	 * searchItems list of result maps; the child click listener indexes it by position.
	 */
	ArrayList							groups;
	private TextView 					expandButton;
	private TextView 					collapseButton;
	private ImageView 					noResultImage;
	private TextView 					noResultText;
	private TextView 					resultCountText;
	private String						query;
	private ArrayList          			tocEntries;
	/**
	 * Spine id of the previous lookup; resolveSpineTitle skips the search when the same id comes
	 * again.
	 */
	private String						lastSpineId = "";
	private String						hiddenText = "";
	ExpandableListView.OnGroupExpandListener 	groupExpandListener = new AnnotationGroupExpandListener(this);
	ExpandableListView.OnGroupCollapseListener 	groupCollapseListener = new AnnotationGroupCollapseListener(this);
	View.OnClickListener 				toolbarClickListener = new AnnotationToolbarClickListener(this);
	/**
	 * Number of groups currently open. The group expand and collapse listeners change it, and
	 * buildAdapter resets it before a new adapter is set.
	 */
	int 								expandedCount = 0;
	private String 						chapterName = "";
	private String 						spineTitle = "";
	/**
	 * Id of the last matched chapter, returned by resolveSpineTitle and used as the group key.
	 */
	String								currentTopic = "";
	
	/**
	 * Buttons start hidden; updateExpandState shows them once an adapter with groups is set.
	 */
	private void bindListeners() {
		expandButton.setOnClickListener(toolbarClickListener);
		collapseButton.setOnClickListener(toolbarClickListener);
		resultsList.setOnGroupExpandListener(groupExpandListener);
		resultsList.setOnGroupCollapseListener(groupCollapseListener);
		hideButtons();
	}

	/**
	 * Expanding goes through the list view, so groupExpandListener updates expandedCount and the
	 * buttons for each group.
	 */
	final void expandAll() {
		int count;
		if (adapter != null && resultsList != null){
			count = adapter.getGroupCount();
			for (int i = 0; i < count; i++){
				resultsList.expandGroup(i);
			}
		}
	}
	/**
	 * The enabled button gets the selector drawable and the disabled one the light background
	 * color; enableCollapseOnly does the mirror image.
	 */
	final void enableExpandOnly() {
		setButtonsVisibility(View.VISIBLE);
		expandButton.setEnabled(true);
		collapseButton.setEnabled(false);
		expandButton.setBackgroundResource(R.drawable.expand_all_selector);
		collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
	}
	private void hideButtons() {
		setButtonsVisibility(View.INVISIBLE);
	}
	final void enableCollapseOnly() {
		setButtonsVisibility(View.VISIBLE);
		expandButton.setEnabled(false);
		collapseButton.setEnabled(true);
		expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
		collapseButton.setBackgroundResource(R.drawable.expand_all_selector);
	}
	final void enableBothButtons() {
		setButtonsVisibility(View.VISIBLE);
		expandButton.setEnabled(true);
		collapseButton.setEnabled(true);
		expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
		collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
	}
	/**
	 * Sets the button colors up front; as each group then closes, groupCollapseListener recounts
	 * and resets the buttons.
	 */
	final void collapseAll() {
		int count;
		if (adapter != null){
			expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
			collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
			count = adapter.getGroupCount();
			for (int i = 0; i < count; i++){
				resultsList.collapseGroup(i);
			}
		}
	}

	private void showResultList() {
		resultsList.setVisibility(View.VISIBLE);
		noResultText.setVisibility(View.GONE);
		noResultImage.setVisibility(View.GONE);	
		resultCountText.setVisibility(View.VISIBLE);
	}

	private void showNoResultImage() {
		resultsList.setVisibility(View.GONE);
		noResultText.setVisibility(View.GONE);
		noResultImage.setVisibility(View.VISIBLE);		
		resultCountText.setVisibility(View.GONE);
	}

	private void showNoResultText() {
		resultsList.setVisibility(View.GONE);
		noResultText.setVisibility(View.VISIBLE);
		noResultImage.setVisibility(View.GONE);
		resultCountText.setVisibility(View.GONE);
		noResultText.setText(getResources().getText(R.string.NO_RESULT_FOUND));
	}
	
	/**
	 * Views must be bound and both lists created before onResults, since it writes to them. The
	 * activity must implement SearchResultCallback or the cast fails. With no annotations in the
	 * model, the no-result image shows and no adapter is built.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search, container, false);

		bindViews(view);
		
		tocEntries = (ArrayList) getArguments().getSerializable("tocList");
		
		spineTitles = new ArrayList();
		groups = new ArrayList();
		
		setItemListener((SearchResultCallback) this.getActivity());
		SearchResults model = (SearchResults) getArguments().getSerializable("searchModel");
		JSONArray results = model.getAnnotations();
		if (results != null){
			onResults(results, model.getSearchText());
		} else {
			showNoResultImage();
		}
		return view;
	}

	/**
	 * With groups present, updateExpandState leaves only expand enabled; the expandAll call that
	 * follows in onResults then moves the buttons on.
	 */
	private void buildAdapter() {
		expandedCount = 0;
		adapter = new SearchResultsAdapter(this.getActivity(), groups, query, true, "annotations");
		resultsList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		updateExpandState(adapter.getGroupCount());
		resultsList.setOnChildClickListener(new AnnotationChildClickListener(this));
	}

	public void setItemListener (SearchResultCallback listener){
		itemListener = listener;
	}
	
	/**
	 * Order matters: groups are filled before the adapter is built, and the adapter must exist
	 * before expandAll. An empty query hides the message and shows the background image whatever
	 * the count.
	 */
	@Override
	public void onResults(JSONArray json, String query) {
		int count;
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
		if (count > 0){
			// With results, showResultList has already hidden this view; this only replaces the
			// loading text set by onSearchFinished.
			noResultText.setText(getResources().getText(R.string.NO_RESULT_FOUND));
		}
	}
	
	@Override
	public void onSearchFinished() {
		noResultText.setVisibility(View.VISIBLE);
		noResultImage.setVisibility(View.GONE);
		noResultText.setText(getResources().getText(R.string.RESULTS_LOADING));
	}
	
	/**
	 * Each spine entry may be a JSON object with a spineId field or a plain id; entries that fail
	 * to parse are compared as raw strings. A null array gives false.
	 */
	private Boolean containsSpineId(String spineId, String[] spines) {
		String spId = spineId;
		if (spines != null)
			for (int i = 0; i < spines.length; i++) {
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
	private String resolveSpineTitle(String spineId) {
		Chapter book;
		ArrayList topics;
		// On a repeated id the previous currentTopic is returned unchanged; if no entry matches,
		// currentTopic and chapterName keep the values of the last match.
		if (!lastSpineId.equals(spineId)) {
			search:
			for (int i = 0; i < tocEntries.size(); i++) {
				book = (Chapter) tocEntries.get(i);
				// A chapter's own spines are checked before its topics; this plain break ends the
				// outer loop, as the labelled break does from inside the topic loop.
				if (containsSpineId(spineId, book.getSpines())) {
					currentTopic = book.getId();
					chapterName = book.getTitle();
					break;
				}
				topics = book.getTopics();
				for (int j = 0; j < topics.size(); j++) {
					if (containsSpineId(spineId, ((Topic)topics.get(j)).getSpines())) {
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
		// Places the group indicator near the right edge: at width 1080 and density 3 it spans
		// pixels 990 to 1065.
		resultsList.setIndicatorBounds(width-dpToPx(30), width-dpToPx(5));
		expandButton = (TextView) view.findViewById(R.id.txt_expand);
		collapseButton = (TextView) view.findViewById(R.id.txt_collapse);
		expandButton.setOnClickListener(toolbarClickListener);
		collapseButton.setOnClickListener(toolbarClickListener);
		noResultImage = (ImageView) view.findViewById(R.id.imageViewSearchBg);
		noResultText = (TextView) view.findViewById(R.id.txtNoResultFound);
		resultCountText = (TextView) view.findViewById(R.id.txt_result_count);

		bindListeners();
	}

	public void showResultCount(int count) {
		if (count > 0) {
			showResultList();
			// One result reads 1 plus the singular string; 5 results read 5 plus the plural one.
			String label = count > 1 ? getString(R.string.SEARCH_RESULTS_FOUND) : getString(R.string.SEARCH_RESULT_FOUND);
			resultCountText.setText(count+" "+label);
		} else {
			showNoResultText();
		}
	}
	
	/**
	 * Adds 0.5 before truncating so the value rounds: 5 dp at density 1.5 is 7.5, plus 0.5 gives
	 * 8.
	 */
	private int dpToPx(int dp) {
	    float density = getResources().getDisplayMetrics().density;
	    return (int)(dp*density + 0.5f);
	}

	/**
	 * Appends the item to the first group whose spineTitle equals the key and copies that group's
	 * spineTitle onto the item; with no matching group the item is not stored.
	 */
	private void addToGroup(String title, HashMap item){
		for (int i = 0; i < groups.size(); i++) {
			HashMap model = (HashMap) groups.get(i);
			if (((String) model.get("spineTitle")).equals(title)) {
				ArrayList items = (ArrayList) model.get("searchItems");
				item.put("spineTitle", model.get("spineTitle"));
				items.add(item);
				break;
			}
		}
	}

	/**
	 * Missing excerpt, url, type or linkedBookTitle default to empty strings. A missing spineId or
	 * id throws, leaving later values empty, and the item still goes into a group. Example: three
	 * results whose spines all sit in one chapter produce one group with three items, its chapName
	 * taken from the first.
	 */
	private void buildGroups(JSONArray results) {
		int count = results.length();
		for (int i = 0; i < count; i++) {
			JSONObject obj = new JSONObject();
			String type = "", url= "", linkedBookTitle = "", excerpt = "", spineTitle = "", id = "", spineId = "";
			try {
				obj = (JSONObject) results.get(i);
				if (obj.has("excerpt")){
					excerpt = obj.getString("excerpt");
				}
				if (obj.has("url")){
					url = obj.getString("url");
				}
				if (obj.has("type")){
					type = obj.getString("type");
				}
				if (obj.has("linkedBookTitle")){
					linkedBookTitle = obj.getString("linkedBookTitle");
				}
				spineId = obj.getString("spineId");
				id = obj.getString("id");
				spineTitle = resolveSpineTitle(spineId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			HashMap searchItem = new HashMap();
			searchItem.put("title",excerpt);
			searchItem.put("spineId",spineId);
			searchItem.put("spineTitle",this.spineTitle);
			searchItem.put("id",id);
			searchItem.put("url",url);
			searchItem.put("type",type);
			searchItem.put("linkedBookTitle",linkedBookTitle);
			// Groups are keyed by the resolved chapter id, so results from different spines of one
			// chapter share a group.
			if (!spineTitles.contains(spineTitle)) {
				spineTitles.add(spineTitle);
				HashMap model = new HashMap();
				groups.add(model);
				model.put("spineId", spineId);
				model.put("spineTitle", spineTitle);
				model.put("topicName", "");
				model.put("chapName", chapterName);
				model.put("searchItems", new ArrayList());
			} 
			addToGroup(spineTitle, searchItem);
		}

	}

	private void setButtonsVisibility(int vis) {
		expandButton.setVisibility(vis);
		collapseButton.setVisibility(vis);
	}
	
	/**
	 * Zero groups hide both buttons, as there is nothing to expand or collapse.
	 */
	private void updateExpandState(int count) {
		if (count > 0) {
			enableExpandOnly();
		} else {
			hideButtons();
		}
	}
	
}
