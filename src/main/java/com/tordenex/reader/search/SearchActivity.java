package com.tordenex.reader.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TabHost;

import com.tordenex.main.BaseActivity;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.reader.search.mediator.SearchMediatorContract;
import com.tordenex.reader.search.results.AnnotationSearchFragment;
import com.tordenex.reader.search.results.BookTextSearchFragment;
import com.tordenex.reader.search.results.EnrichmentResultsFragment;
import com.tordenex.reader.search.results.QuizResultsFragment;

import java.util.Arrays;

import org.a.a.a.b.d;
import org.json.JSONArray;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Search screen of the reader: a query field and one tab per search scope (book text, enrichments,
 * quizzes, annotations). The tab tags are the scope names the search mediator takes. A tapped
 * result goes back to the reader with result code 3 and the result's JSON under "data".
 */
public class SearchActivity extends BaseActivity implements SearchActivityContract, SearchResultCallback {

	/** Scope of the tab shown; SearchTabChangeListener sets it on every tab change. */
	String currentTab = "booktext";

	/** Tab tags in tab order; each is also the scope searched in that tab. */
	private static final String[] TABS = { "booktext", "enrichments", "quiz", "annotations" };

	/** The last query searched in each tab, in tab order. */
	String[] queries = new String[TABS.length];

	SearchTabChangeListener pagerAdapter;

	private SearchMediatorContract mediator;
	private EditText searchField;
	private TabHost tabHost;
	private ViewPager pager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);

		searchField = (EditText) findViewById(R.id.edt_search);
		searchField.setOnEditorActionListener(new SearchEditorActionListener(this));
		SearchClickListener clickListener = new SearchClickListener(this);
		findViewById(R.id.img_btn_cross).setOnClickListener(clickListener);
		findViewById(R.id.clearSearch).setOnClickListener(clickListener);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		pager = (ViewPager) findViewById(R.id.search_pager);

		// The command hands the mediator back through attachMediator, which the tabs need.
		org.a.a.a.c.b.a_2 facade = AppFacade.getInstance();
		if (!facade.e("INITIALIZE_SEARCH_VIEW")) {
			facade.a("INITIALIZE_SEARCH_VIEW", new SearchMediator());
		}
		facade.a("INITIALIZE_SEARCH_VIEW", this);

		// The last search of this book is shown again, as the tabs show its cached results.
		searchField.setText(mediator.getLastSearchTerm());
		setupTabs();
	}

	/**
	 * Every tab gets the table of contents and the current result set; adding the first tab makes
	 * it current, which runs the tab-change listener.
	 */
	private void setupTabs() {
		pagerAdapter = new SearchTabChangeListener(this, this, tabHost, pager);
		Bundle args = new Bundle();
		args.putSerializable("tocList", mediator.getSearchResults());
		args.putSerializable("searchModel", mediator.getSearchResultSet());

		pagerAdapter.addTab(tabHost.newTabSpec(TABS[0]).setIndicator(getString(R.string.SEARCH_TAB_BOOKTEXT)), BookTextSearchFragment.class, args);
		pagerAdapter.addTab(tabHost.newTabSpec(TABS[1]).setIndicator(getString(R.string.SEARCH_TAB_ENRICHMENTS)), EnrichmentResultsFragment.class, args);
		pagerAdapter.addTab(tabHost.newTabSpec(TABS[2]).setIndicator(getString(R.string.SEARCH_TAB_QUIZZES)), QuizResultsFragment.class, args);
		pagerAdapter.addTab(tabHost.newTabSpec(TABS[3]).setIndicator(getString(R.string.SEARCH_TAB_ANNOTATIONS)), AnnotationSearchFragment.class, args);
	}

	@Override
	public void attachMediator(d mediator) {
		this.mediator = (SearchMediatorContract) mediator;
	}

	SearchTabChangeListener getPagerAdapter() {
		return pagerAdapter;
	}

	private String getSearchKey() {
		return searchField.getText().toString().trim();
	}

	boolean isSearchKeyEmpty() {
		return getSearchKey().length() == 0;
	}

	/** Run from the keyboard's search action: the keyboard is closed and the current tab searched. */
	void performSearch() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
		searchInCurrentTab();
	}

	/** The current tab shows its loading text until the results for its scope arrive. */
	void searchInCurrentTab() {
		String key = getSearchKey();
		queries[Arrays.asList(TABS).indexOf(currentTab)] = key;
		Fragment current = pagerAdapter.getCurrentFragment();
		if (current instanceof SearchResultListener && current.getView() != null) {
			((SearchResultListener) current).onSearchFinished();
		}
		mediator.search(currentTab, key);
	}

	/**
	 * Called by the mediator, possibly from a worker thread, with the hits of one scope.
	 */
	public void displayResults(JSONArray results, String source, String text) {
		runOnUiThread(new SearchResultRunnable(this, text, results, source));
	}

	/**
	 * Empties the query and the cached results; every tab shown so far goes back to its empty
	 * state.
	 */
	void clearSearch() {
		searchField.setText("");
		mediator.clearSearch();
		for (int i = 0; i < TABS.length; i++) {
			Fragment tab = (i == pager.getCurrentItem()) ? pagerAdapter.getCurrentFragment() : pagerAdapter.getFragmentAt(i);
			if (tab instanceof SearchResultListener && tab.getView() != null) {
				((SearchResultListener) tab).onResults(new JSONArray(), "");
			}
		}
	}

	@Override
	public void onResult(JSONObject object) {
		Intent intent = new Intent();
		intent.putExtra("data", object.toString());
		setResult(3, intent);
		finish();
	}
}
