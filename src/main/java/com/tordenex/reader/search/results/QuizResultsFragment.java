/*
 * Shows quiz search results in an expandable list grouped by table-of-contents chapter.
 * onCreateView binds the views, reads the TOC and the initial SearchResults from the fragment
 * arguments, and passes the quiz array to onResults. onResults clears the shared groups and
 * seenSpineTitles lists, places each result in a group keyed by findChapterForSpine, builds a new
 * SearchResultsAdapter over groups and expands every group. The quiz listener classes in this
 * package read and change groups, adapter, expandedCount and searchListener directly, and call
 * expandAll, collapseAll and the button-state methods so the expand and collapse buttons follow
 * how many groups are open.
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

public class QuizResultsFragment extends Fragment implements SearchResultListener {

	/**
	 * Group maps, each with spineId, spineTitle, topicName, chapName and a searchItems list; the
	 * adapter and the child click listener index it by position, so its order is the display
	 * order.
	 */
	ArrayList groups;
	/**
	 * Titles of groups already created in the current parse, kept in step with groups so each
	 * chapter title gets one group.
	 */
	ArrayList seenSpineTitles;
	
	SearchResultsAdapter adapter;
	SearchResultCallback searchListener;
	
	private ExpandableListView resultsList;
	private TextView expandButton, collapseButton, resultCountView;
	private ImageView emptyImage;
	private TextView noResultText;
	
	/**
	 * lastQuery holds the spine id from the previous findChapterForSpine call; it is never reset,
	 * so that cache survives across onResults calls.
	 */
	private String query, lastQuery = "", pendingSpine = "";
	/**
	 * Groups counted as open since the last setUpAdapter; the group expand and collapse listeners
	 * keep it between 0 and the adapter's group count.
	 */
	int expandedCount = 0;

 //store toc here
	private ArrayList tocList;
	private String matchedChapterName = "";
	private String defaultSpineTitle = "";
	/**
	 * Chapter id from the latest TOC lookup, used as the group key and returned again when the
	 * same spine is looked up twice in a row.
	 */
	String matchedSpineTitle = ""; 

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_search, container, false);
        
        // The views must be bound before onResults below uses them; bindViews also attaches the
        // button and group listeners.
        bindViews(view);

	// Chapter entries of the table of contents. Each chapter and each of its topics list the spines
	// used for grouping.
	tocList = (ArrayList) getArguments().getSerializable("tocList");
	// Both lists must exist before onResults runs, because it clears them first.
	seenSpineTitles = new ArrayList();
        groups = new ArrayList();
        
        // The host activity must implement SearchResultCallback, or this cast throws
        // ClassCastException.
        setSearchListener((SearchResultCallback) getActivity());
        
        //populate inital quiz
        SearchResults searchModel = (SearchResults) getArguments().getSerializable("searchModel"); 
        JSONArray quiz = searchModel.getQuiz();
        

        // With a null array no adapter is created, so expandAll and collapseAll do nothing and the
        // buttons stay hidden.
        if (quiz != null)
        	onResults(quiz, searchModel.getSearchText());
        else
        	showEmptyImage();
        
        return view;
    }
	
	public void setSearchListener(SearchResultCallback listener){
		this.searchListener = listener;
	}
	
	private void attachListeners(){
		expandButton.setOnClickListener(expandClickListener);
		collapseButton.setOnClickListener(expandClickListener);
		
		resultsList.setOnGroupExpandListener(groupExpandListener);
		resultsList.setOnGroupCollapseListener(groupCollapseListener);
		
		// The buttons start hidden; setUpAdapter shows them only when at least one group exists.
		hideExpandButtons();
	}
	
	/**
	 * Field initializers run at construction, so these listeners exist before bindViews and
	 * attachListeners hand them to the views.
	 */
	View.OnClickListener expandClickListener = new QuizExpandClickListener(this);
	
	ExpandableListView.OnGroupExpandListener groupExpandListener = new QuizGroupExpandListener(this);
	
	ExpandableListView.OnGroupCollapseListener groupCollapseListener = new QuizGroupCollapseListener(this);
	
	final void expandAll(){

		// Each expandGroup call reaches the group expand listener, which raises expandedCount.
		// With 3 groups the buttons pass through both-enabled twice and end collapse-only.
		if (adapter != null && resultsList != null ){
			final int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++){
				resultsList.expandGroup(i);
			}
		}
	}
	
	final void collapseAll(){
		if (adapter != null){
			
			// Colors are set first; the group collapse listener then rewrites the button state as
			// each group closes, and ends expand-only once expandedCount reaches 0.
			expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
			collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
			
			final int count = adapter.getGroupCount();
			for (int i = 0; i < count; i++){
				resultsList.collapseGroup(i);
			}
		}
	}
	
	/**
	 * State for every group open: only the collapse button is clickable.
	 */
	final void enableCollapseButton(){
		setButtonsVisibility(View.VISIBLE);
		expandButton.setEnabled(false);
		collapseButton.setEnabled(true);
		expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
		collapseButton.setBackgroundResource(R.drawable.expand_all_selector);
	}
	
	final void enableExpandButton(){
		setButtonsVisibility(View.VISIBLE);
		expandButton.setEnabled(true);
		collapseButton.setEnabled(false);
		expandButton.setBackgroundResource(R.drawable.expand_all_selector);
		collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllLightBackground));
	}
	
	/**
	 * State for some, but not all, groups open.
	 */
	final void enableBothButtons(){
		setButtonsVisibility(View.VISIBLE);
		expandButton.setEnabled(true);
		collapseButton.setEnabled(true);
		expandButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
		collapseButton.setBackgroundColor(getResources().getColor(R.color.expandAllBackground));
	}
	
	private void hideExpandButtons(){
		// INVISIBLE keeps the buttons' space in the layout, where GONE would not.
		setButtonsVisibility(View.INVISIBLE);
	}
	
	private void showResultList(){
		
		resultsList.setVisibility(View.VISIBLE);
		noResultText.setVisibility(View.GONE);
		emptyImage.setVisibility(View.GONE);
		resultCountView.setVisibility(View.VISIBLE);
	}
	
	private void showEmptyImage(){
		
		resultsList.setVisibility(View.GONE);
		noResultText.setVisibility(View.GONE);
		emptyImage.setVisibility(View.VISIBLE);
		resultCountView.setVisibility(View.GONE);
	}
	
	private void showNoResults(){
		
		resultsList.setVisibility(View.GONE);
		noResultText.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.GONE);
		resultCountView.setVisibility(View.GONE);
		
		noResultText.setText(getResources().getText(R.string.NO_RESULT_FOUND));
	}
	
	private void setUpAdapter(){
		// A new adapter is built over the shared groups list on every onResults call;
		// expandedCount restarts at 0 so the listeners count against this adapter's groups.
		adapter = new SearchResultsAdapter(getActivity(), groups, query, true, "quizzes");
		expandedCount = 0;
		resultsList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		updateExpandState(adapter.getGroupCount());
		
		// The child listener indexes groups by the same positions this adapter shows.
		resultsList.setOnChildClickListener(new QuizChildClickListener(this));
		
	}
	
	private void updateExpandState(int groupCount){
		// Zero groups hides both buttons; otherwise only expand is enabled until expansions
		// arrive.
		if (groupCount <= 0){
			hideExpandButtons();
		}
		else{
			enableExpandButton();
		}
	}
	
	/**
	 * Returns true at the first entry equal to chk, compared through the spineId of an entry that
	 * parses as a JSON object, or as the raw entry when parsing fails or spineId is missing. A
	 * null array gives false. Example: chk s3 matches a plain entry s3 and an object entry whose
	 * spineId is s3.
	 */
	private Boolean containsString(String chk, String[] values){  
	    Boolean res = false;  
	    for(int i=0;values != null && i<values.length;i++){  
	        // An entry may also be a spine object: its "spineId" is compared, as the book text tab does.
	        String id = values[i];
	        try {
	            id = new JSONObject(id).getString("spineId");
	        } catch (JSONException e) {
	        }
	        if(id.equals(chk)){  
	            res = true;  
	            break;  
	        }  
	    }  
	    return res;  
	}
	
	/**
	 * Maps a spine id to the id of the first chapter in TOC order that lists it, checking the
	 * chapter's own spines before its topics', and sets matchedChapterName as a side effect. With
	 * no match, defaultSpineTitle and an empty chapter name remain. A spine equal to the previous
	 * call's skips the scan and returns the earlier result, so spines a, a, b scan the TOC twice.
	 */
	private String findChapterForSpine(String spine){
		
		int i = 0;
		
		if (!lastQuery.equals(spine)){
			
			matchedSpineTitle = defaultSpineTitle;
			matchedChapterName = "";
			
			chapters: for (i = 0; i < tocList.size(); i++){
				
				Chapter chapter = (Chapter) tocList.get(i);
				String[] spines = chapter.getSpines();
				
				if (containsString(spine, spines)){
					matchedSpineTitle = chapter.getId();
					matchedChapterName = chapter.getTitle();
					break;
				}
				else{
					ArrayList<Topic> topicList = chapter.getTopics();
					
					for (int j = 0; j < topicList.size(); j++){
						Topic topic = (Topic) topicList.get(j);
						
						String[] topicSpines = topic.getSpines();
						if (containsString(spine, topicSpines)){
							matchedSpineTitle = chapter.getId();
							matchedChapterName = chapter.getTitle();
							// A topic match belongs to the enclosing chapter, so both loops stop
							// at once.
							break chapters;
						}
					}	
				}
			}
		}
		
		// Stored on cache hits too, so the next call compares against this spine.
		lastQuery = spine;
		
		return matchedSpineTitle;
	}
	
	//add the search result item to group if it exists
	private void addSearchItem(String spineTitle, HashMap searchItem ){
		// Appends to the first group whose spineTitle equals the title; with no such group the
		// item is dropped, so parseResults creates the group before calling this.
		for (int i = 0; i < groups.size(); i++){
			
			HashMap map = (HashMap) groups.get(i);
			String title = (String)map.get("spineTitle");
			
			if (title.equals(spineTitle)){
				ArrayList searchItems = (ArrayList) map.get("searchItems");
				searchItems.add(searchItem);
				break;
			}
		}
	}
	
	//parse the results and insert them into the correct chapters
	private void parseResults(JSONArray results){
		
		String resultTitle;
		String spineTitle;
		String spineId;
		String resultId;
		String resultType;
		
		int count = results.length();
		
		// Fields are reset for every element, so a JSONException keeps only the values read before
		// the failing key; findChapterForSpine runs before type is read, so a missing type still
		// leaves the item in its chapter's group.
		for(int j = 0; j < count; j++){
		
			JSONObject resultItem = new JSONObject();
			resultTitle = "";
			spineId = "";
			spineTitle = "";
			resultId = "";
			resultType = "";
			
			try {
				resultItem = (JSONObject) results.get(j);
				resultTitle = resultItem.getString("title");
				spineId = resultItem.getString("spineId");
				resultId = resultItem.getString("id");
				spineTitle = findChapterForSpine(spineId);
				resultType = resultItem.getString("type");
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			HashMap searchItem = new HashMap();
			searchItem.put("title", resultTitle);
			searchItem.put("spineId", spineId);
			// Items record defaultSpineTitle, not the chapter id; grouping relies on the local
			// spineTitle only.
			searchItem.put("spineTitle", defaultSpineTitle);
			searchItem.put("id", resultId);
			searchItem.put("type", resultType);
			
			// A chapter's first result creates its group, taking the group's spineId from that
			// result and chapName from the lookup just made. Example: spines s1 and s2 in chapter
			// c1 and s5 in c2 give two groups, c1 with two items and c2 with one.
			if (!seenSpineTitles.contains(spineTitle)){
				
				seenSpineTitles.add(spineTitle);
				
				HashMap groupMap = new HashMap();
				groups.add(groupMap);
				
				ArrayList searchItemList = new ArrayList();
				
				groupMap.put("spineId", spineId);
				groupMap.put("spineTitle", spineTitle);
				groupMap.put("topicName", "");
				groupMap.put("chapName", matchedChapterName);
				groupMap.put("searchItems", searchItemList);
			}
			
			// Runs for every result, including the one whose group was just created.
			addSearchItem(spineTitle, searchItem);
			
		}
	}
	
	private void bindViews(View parentView){
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		
		resultsList = (ExpandableListView) parentView.findViewById(R.id.list_contents);
		// Places the group indicator 30 to 5 dp from the right edge; on a 1080 px wide screen at
		// density 3 that is 990 to 1065 px.
		resultsList.setIndicatorBounds(width - dpToPx(30), width - dpToPx(5));
		
		expandButton = (TextView) parentView.findViewById(R.id.txt_expand);
		collapseButton = (TextView) parentView.findViewById(R.id.txt_collapse);
		expandButton.setOnClickListener(expandClickListener);
		collapseButton.setOnClickListener(expandClickListener);
		
		emptyImage = (ImageView) parentView.findViewById(R.id.imageViewSearchBg);
		noResultText = (TextView) parentView.findViewById(R.id.txtNoResultFound);		
		resultCountView = (TextView) parentView.findViewById(R.id.txt_result_count);
		
		// Must follow the lookups above, because it sets listeners on these views.
		attachListeners();
	}
	
	private void setButtonsVisibility(int state){
		expandButton.setVisibility(state);
		collapseButton.setVisibility(state);
	}
	
	private int dpToPx(int dp){
		float density = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 is 7.5 and
		// gives 8.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Replaces everything shown: clears both lists, updates the count views, regroups and rebuilds
	 * the adapter, then opens every group. expandAll must follow setUpAdapter, which creates the
	 * adapter expandAll checks and zeroes expandedCount before the expand listener counts up.
	 */
	@Override
	public void onResults(JSONArray results, String query) {
		
		groups.clear();
		seenSpineTitles.clear();
		
		this.query = query;
			
			int count = results.length();
			
			showResultCount(count);
			
			parseResults(results);
			
			setUpAdapter();
			expandAll();
			
			if (query.length() <= 0){
				noResultText.setVisibility(View.GONE);
				emptyImage.setVisibility(View.VISIBLE);
			}
			else if (count > 0){
				noResultText.setText(getResources().getText(R.string.NO_RESULT_FOUND));
			}
	}
	
	/**
	 * One result uses the singular string and more use the plural, so 3 results show as 3 followed
	 * by the plural text; zero switches to the no-result view.
	 */
	public void showResultCount(int resultCount){
		if (resultCount > 0){
			showResultList();
			String  resultStr = (resultCount > 1) ? getString(R.string.SEARCH_RESULTS_FOUND) : getString(R.string.SEARCH_RESULT_FOUND);
			resultCountView.setText(resultCount + " " + resultStr );
		}
		else{
			showNoResults();
		}
	}

	/**
	 * The list and result count keep whatever visibility they had.
	 */
	@Override
	public void onSearchFinished() {
		//show the loading message
		noResultText.setVisibility(View.VISIBLE);
		emptyImage.setVisibility(View.GONE);
		noResultText.setText(getResources().getText(R.string.RESULTS_LOADING));
	}
}
