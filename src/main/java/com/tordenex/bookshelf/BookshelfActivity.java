/*
 * Drives the bookshelf screen. onCreate applies language and theme, reads the launch intent, sets
 * up the app facade, the navigation helper and the content fragment, and, when showBookshelfTabs
 * is set, builds one pager tab per key in the tabs string array. Membership JSON arrives through
 * onMembershipLoaded or updateBookshelf and is kept in membership; getMembershipList reads a tab's
 * list from it only when that tab's entitlement is active. Menu items, drawer clicks, activity
 * results and observer events are turned into calls on presenter. currentTab and tabs are shared
 * by tab building, fragment lookup and the no-result view.
 */
package com.tordenex.bookshelf;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.ui.VersionGuard;
import com.taldatra.event.EventMessage;
import com.taldatra.customviews.NonSwipeableViewPager;
import com.taldatra.util.AppUtils;
import com.taldatra.util.FileDownloader;
import com.tordenex.adapter.DrawerAdapter;
import com.tordenex.adapter.TabPagerAdapter;
import com.tordenex.bookshelf.action.BookshelfView;
import com.tordenex.bookshelf.mediator.BookshelfMediator;
import com.tordenex.bookshelf.model.Entitlement;
import com.tordenex.components.CodeEntryDialog;
import com.tordenex.main.BaseActivity;
import com.tordenex.main.MediatorHost;
import com.tordenex.main.UserInstructionOverlay;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.facade.AppFacade;
import com.tordenex.util.AppConstants;
import com.tordenex.webview.WebviewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

/**
 * Main class for bookshelf view
 *
 */
public class BookshelfActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		SearchView.OnQueryTextListener , MediatorHost,Observer
{

	/**
	 * Set from the launch intent's loadedFromDataScheme extra; only when it is true does onCreate
	 * copy the intent's isbn extra.
	 */
	private boolean loadedFromDataScheme;


	/**
	 * Size of the current tab's list, computed just before the help overlay opens and passed to it
	 * as books_count.
	 */
	int booksCount;

	/**
	 * Fragment class handed to every pager tab by addTab; addTabs sets it to BookshelfFragment
	 * before adding tabs.
	 */
	private Class contentFragmentClass;
	private BookshelfFragment currentFragment = null;

	private AppFacade appController;
	private TextView noResultText;
	BookshelfView presenter;

	private TabPagerAdapter tabPagerAdapter = null;

	TabHost tabHost;
	/**
	 * Key of the tab whose fragment is used by menu actions, refreshes and the no-result view.
	 * onCreate forces it to "organization" when tabs are hidden.
	 */
	String currentTab = "portal";

	/**
	 * Last membership JSON received. Its "membership" key holds the entitlement list, and each tab
	 * key holds that tab's list, which is cast to ArrayList.
	 */
	JSONObject membership = null;
	private String isbn = "";
	public String bookshelfView = "";

	/**
	 * Tab keys in display order. A key's index is both its TabHost tag position in addTab and its
	 * pager page in getFragmentForTab, so the two must stay aligned.
	 */
	private List tabs;

	private Resources resources;
	private AppUtils languageHelper;
	private NonSwipeableViewPager pager;

	private User userInfo;

	BookshelfNavigation viewHelper;

	Boolean created = false;

	/**
	 * Read from the showBookshelfTabs resource in onCreate. When it is false, no tabs are built
	 * and every tab-updating path is skipped.
	 */
	Boolean showTabs = true;

	/**
	 * Posted with a one-second delay on each onResume.
	 */
	Runnable refreshRunnable = new DeferredSearchReset(this);

	private void openSupportPage()
	{
		Intent supportIntent = new Intent(android.content.Intent.ACTION_VIEW)
				.setData(Uri.parse(AppConstants.userGuideUrl));

		startActivity(supportIntent);
	}

	/**
	 * Reuses a fragment already in content_frame, such as one the fragment manager restores after
	 * recreation. A new BookshelfFragment is added only when none exists.
	 */
	private void initContentFragment()
	{
		FragmentManager fm = getSupportFragmentManager();

		currentFragment = (BookshelfFragment) fm.findFragmentById(R.id.content_frame);
		if (currentFragment == null)
		{
			FragmentTransaction ft = fm.beginTransaction();

			ft.add(R.id.content_frame, BookshelfFragment.getInstance());
			ft.commit();
			fm.executePendingTransactions();

			// commit() only schedules the transaction, so it is run at once before this second
			// lookup.
			currentFragment = (BookshelfFragment) fm.findFragmentById(R.id.content_frame);
		}
	}

	private void showRegisterAccessDialog()
	{
		new CodeEntryDialog(this, R.layout.dialog_register_access, getResources());
	}

	/**
	 * The view is looked up again on each call. The no-result text shows only on the organization
	 * tab outside edit mode; in every other case it is hidden.
	 */
	private void updateNoResultView()
	{
		noResultText = (TextView) findViewById(R.id.txtNoResultFound);

		if ("organization".equals(this.currentTab))
		{
			if (this.presenter.isEditMode()){
				noResultText.setVisibility(View.GONE);
			}else{
				noResultText.setVisibility(View.VISIBLE);
			}

		}
		else
		{
			noResultText.setVisibility(View.GONE);
		}
	}

	
	/**
	 * Needs resources and viewHelper to be set, so onCreate calls it after creating both. setup()
	 * must run on the TabHost before any tab is added. The pager adapter is a TabChangeListener
	 * bound to this TabHost and pager.
	 */
	private void setupTabs()
	{
		pager = (NonSwipeableViewPager) findViewById(R.id.pager);
		tabHost = (TabHost) findViewById(R.id.tabhost);
		tabHost.setup();
		tabHost.getTabWidget().setStripEnabled(true);
		tabHost.getTabWidget().setFocusableInTouchMode(false);
		tabPagerAdapter = new TabChangeListener(this, this, tabHost, pager);

		String[] tabKeys = this.resources.getStringArray(R.array.tabs);
		tabs = new ArrayList(Arrays.asList(tabKeys));

		addTabs();
	}

	/**
	 * Posts a ListRefreshTask through runOnUiThread, so it can be called from any thread.
	 */
	final void refreshUi()
	{
		this.runOnUiThread(new ListRefreshTask(this));

	}

	/**
	 * For each key in order, calls viewHelper.switchTab with the tab's title and its index. All
	 * tabs share one empty Bundle, and the icon is 0.
	 */
	private void addTabs()
	{
		Bundle tabParams = new Bundle();
		int maxCount = tabs.size();
		contentFragmentClass = BookshelfFragment.class;

		for (int i = 0; i < maxCount; ++i)
		{
			String tabKey = (String) tabs.get(i);
			String tabLabel = this.getTabTitle(tabKey);

			viewHelper.switchTab(tabLabel, i, tabParams, 0, false);

		}

	}

	/**
	 * Runs after super.onDestroy and clears the fields. Any method that uses presenter, tabs or
	 * viewHelper must not run after this point.
	 */
	private void releaseResources()
	{
		appController = null;
		currentFragment = null;

		if (this.presenter != null)
		{
			presenter.getTabHost();
		}

		presenter = null;
		languageHelper = null;

		resources = null;
		tabPagerAdapter = null;

		tabHost = null;
		pager = null;
		tabs = null;
		currentTab = null;
		membership = null;

		isbn = null;
		bookshelfView = null;
		userInfo = null;

		viewHelper = null;

		contentFragmentClass = null;

	}

	
	/**
	 * A tab is added only for an entitlement of type "organization" whose status is not "expired"
	 * and whose type is not already in tabs. If the tab count then differs from the entitlement
	 * count, rebuildTabs replaces every tab. Example: with tabs [portal, library] and entitlements
	 * portal, library and an expired organization, no tab is added, 2 differs from 3, and
	 * rebuildTabs adds one tab per entitlement type, including organization.
	 */
	private void addMembershipTabs(ArrayList entitlements)
	{
		String type;
		Entitlement entitlement;

		if (entitlements != null)
		{
			for (int i = 0; i < entitlements.size(); i++)
			{
				entitlement = (Entitlement) entitlements.get(i);

				type = entitlement.getType();
				if (tabs.indexOf(type) == -1)
				{
					String tabTitle = this.getTabTitle(type);
					String status = entitlement.getStatus();
					if (type.equals("organization") && !status.equals("expired"))
					{
						tabs.add(type);
						Bundle intentParams = new Bundle();
						viewHelper.switchTab(tabTitle, tabs.size() - 1, intentParams, 0, false);

					}

				}

			}

			if (tabs.size() != entitlements.size())
				this.rebuildTabs();
		}

	}

	/**
	 * Tabs whose entitlement is missing or inactive get a null list and are skipped. With
	 * showSearchIcon true, each remaining tab gets a badge showing its list size, one less on the
	 * library tab (4 library items show 3). With false, the plain title is put back.
	 */
	private void updateTabs(Boolean showSearchIcon)
	{
		String tabKey;
		ArrayList entitlements;

		for (int i = 0; i < tabs.size(); i++)
		{
			tabKey = (String) tabs.get(i);
			entitlements = this.getMembershipList(tabKey);

			if (entitlements != null)
			{
				int itemCount = entitlements.size();

				String tabTitle = this.getTabTitle(tabKey);

				if (showSearchIcon)
				{
					if (tabKey.equals("library"))
						itemCount--;

					viewHelper.setTabBadge(i, itemCount, showSearchIcon.booleanValue());
				}
				else
				{
					viewHelper.setTabLabel(i, showSearchIcon.booleanValue(), tabTitle);
				}
			}
		}

	}

	/**
	 * The tab's position in tabs is used directly as the pager page index (the fragment manager's
	 * list also holds the content_frame fragment), so tabKey must be one of the tabs. With tabs
	 * null, the first fragment of the fragment manager is returned.
	 */
	final BookshelfFragment getFragmentForTab(String tabKey)
	{
		BookshelfFragment fragment = null;
		int pageIndex = 0;

		if (tabs != null)
			pageIndex = tabs.indexOf(tabKey);

		FragmentManager fm = getSupportFragmentManager();

		if (fm.getFragments() != null)
		{
			fragment = (BookshelfFragment) (tabPagerAdapter != null ? tabPagerAdapter.getFragmentAt(pageIndex) : fm.getFragments().get(pageIndex));
		}

		return fragment;
	}

	/**
	 * Keys other than portal, library and organization get an empty title.
	 */
	private String getTabTitle(String tabKey)
	{
		String tabTitle = "";

		if (tabKey.equals("portal"))
		{
			tabTitle = this.getString(R.string.bought);

		}
		else if (tabKey.equals("library"))
		{
			tabTitle = this.getString(R.string.borrowed);

		}
		else if (tabKey.equals("organization"))
		{
			tabTitle = this.getString(R.string.assigned);
		}

		return tabTitle;
	}

	/**
	 * Passes a new BookshelfMediator and this activity to the facade under INITIALIZE_BOOKSHELF.
	 * It then takes the user from the object the facade returns for USER_PROXY; onCreate reads
	 * userInfo right after this call.
	 */
	private void initController()
	{
		appController = AppFacade.getInstance();

		appController.a("INITIALIZE_BOOKSHELF", new BookshelfMediator());
		appController.a("INITIALIZE_BOOKSHELF", this);

		UserProxy userProxy = (UserProxy) appController.k("USER_PROXY");
		userInfo = userProxy.getUser();
	}

	private void openAboutUs()
	{
		Intent intent = new Intent(this, WebviewActivity.class);

		intent.putExtra("url", AppConstants.aboutUsUrl);
		intent.putExtra("title", this.getString(R.string.ABOUT_US));
		this.startActivity(intent);
	}

	public void setLoadedFromDataScheme(Boolean loadedFromDataScheme)
	{
		this.loadedFromDataScheme = loadedFromDataScheme.booleanValue();
	}

	public void setBookshelfFilter(String orgCode)
	{
		presenter.setTitle2(orgCode);
	}

	/**
	 * Adds a tab to the TabHost, using the indicator view created by the
	 * navigation helper.
	 */
	public void addTab(String label, int tabNo, Bundle args, int tabIcon, boolean reuse)
	{
		View tabView = viewHelper.createTabView(label, tabIcon, reuse);
		TabHost.TabSpec spec = tabHost.newTabSpec((String) tabs.get(tabNo)).setIndicator(tabView);
		this.tabPagerAdapter.addTab(spec, this.contentFragmentClass, args);

		this.tabPagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void attachMediator(org.a.a.a.b.d presenter)
	{
		this.presenter = (BookshelfView) presenter;
	}

	/**
	 * Tabs are added only when the "membership" key is present and non-null and showTabs is true.
	 * The UI refresh is posted in either case.
	 */
	public void onMembershipLoaded(JSONObject membership)
	{
		this.membership = membership;
		try
		{
			ArrayList entitlements;
			if (this.membership.isNull("membership") == false)
			{
				entitlements = (ArrayList) this.membership.get("membership");

				if (showTabs)
					this.addMembershipTabs(entitlements);
			}

			this.refreshUi();

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * When fromUserPortal is false, entitlements come from the "membership" key. If that read
	 * throws, entitlements stays null and addMembershipTabs does nothing.
	 */
	public void updateBookshelf(JSONObject membership, Boolean fromUserPortal)
	{
		Log.d("updateBookshelf", "updateBookshelf");
		this.membership = membership;

		ArrayList entitlements = null;

		if (fromUserPortal == false)
		{
			try
			{
				entitlements = (ArrayList) this.membership.get("membership");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			if (showTabs)
				this.addMembershipTabs(entitlements);
		}

		runOnUiThread(new ListReloadTask(this));

		// A non-empty saved sort type is passed to presenter.setCurrentBookId before
		// showBookPreview.
		String defaultGroupId = AppUtils.getInstance().getSortType(this);

		if (defaultGroupId != null){

			if (!defaultGroupId.equals("")){
				this.presenter.setCurrentBookId(defaultGroupId);	
			}
			
		}
		presenter.showBookPreview(isbn);   
				
		// getIsbn returns presenter.getGroupName(), not the isbn field. Badges are shown only when
		// that value is non-empty.
		if (getIsbn().equals("")==false){
			if (showTabs)
				this.updateTabs(true);
		}

		if (this.getResources().getBoolean(R.bool.useNativeHelpInReader)){

			// Shown only when the useNativeHelpInReader resource is set and AppUtils reports the
			// overlay has not been displayed yet.
			if (AppUtils.isBookshelfHelpDisplayed(this)==false){

				ArrayList currentList = getMembershipList(currentTab);
				// The count is 0 when the current tab has no active entitlement, because the list
				// is then null.
				booksCount = currentList != null ? currentList.size() : 0;
				Log.i("dfdgdfg","dgfgfg"+booksCount);
				Intent intent=new Intent(this,UserInstructionOverlay.class).putExtra("books_count",booksCount)
						.putExtra("bookshelf_overlay_key",true)
						.putExtra(AppConstants.viewGridName, bookshelfView.equals(AppConstants.viewGridName));
				startActivity(intent);	
			}

		}

		this.updateNoResultView();

	}

	/**
	 * Retrieves the data for the list associated with a tab.
	 */
	public ArrayList getMembershipList(String membershipKey)
	{
		ArrayList entitlements = null;

		if (this.membership != null){

			Entitlement entitlement = this.getMembershipEntry(membershipKey);

			Boolean validMembership = false;
			if (entitlement != null){
				validMembership = entitlement.isActive();	
			}

			// Returns null when no membership has arrived or the key's entitlement is missing or
			// inactive. Returns an empty list when the entitlement is active but the key is absent
			// or JSON null. Callers such as updateTabs use null to mean "skip this tab".
			if (validMembership){

				entitlements = new ArrayList();
				try
				{
					if (this.membership.isNull(membershipKey) == false)
					{
						entitlements = (ArrayList) this.membership.get(membershipKey);
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

			}
		}


		return entitlements;
	}

	public void showToast(String text)
	{
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void setIsbn(String isbn){
		this.isbn = isbn;

	}

	public Entitlement getMembershipEntry(String membershipKey)
	{
		return this.presenter.getBookSnapshot(membershipKey);
	}

	@Override
	public void finish()
	{
		super.finish();

		(this.appController).f("BookshelfViewMediator");
	}

	public TabHost getTabHost()
	{

		return tabHost;
	}

	public void reloadBooks()
	{
		presenter.showAddBookDialog();

	}

	/**
	 * Returns the result of refreshAdapter on the content fragment; currentFragment must be set by
	 * initContentFragment first.
	 */
	public boolean isSearchExpanded()
	{

		return currentFragment.refreshAdapter();

	}

	public void extendMembership()
	{
		this.presenter.setBookProperty("extendMembership", "");
	}

	
	public void showSortOptions()
	{
		viewHelper.onViewModeChanged(presenter.getCurrentGroupId());
	}

	public DrawerAdapter getMenuAdapter()
	{

		return viewHelper.navAdapter;
	}

	public void reloadMembership()
	{
		presenter.refresh();

	}

	/**
	 * getFragmentForTab must find a fragment for currentTab, because the result is used without a
	 * null check.
	 */
	public void showTabContent()
	{

		BookshelfFragment fragment = getFragmentForTab(currentTab);
		fragment.refreshAdapter();

		if (this.showTabs)
		{
			fragment.updateMembershipTab(this.getMembershipEntry(currentTab));
		}
	}

	public void hideFragmentOverlay()
	{
		BookshelfFragment fragment = getFragmentForTab(currentTab);
		fragment.refreshAll();

	}

	/**
	 * Request code 1 always loads the returned book data, and 2 loads it only for the
	 * launchCrossBookHyperlink action. Code 5 uses the language extra and 6 uses the sortData
	 * extra that SortByView returns, each only on RESULT_OK. bookData stays null when there is no
	 * "data" extra or it is not valid JSON.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (data != null)
		{
			JSONObject bookData = null;
			Bundle bundle = data.getExtras();

			try
			{
				if (bundle.containsKey("data"))
				{
					bookData = new JSONObject(bundle.getString("data"));
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}

			if (requestCode == 1)
			{
				presenter.loadBooks(bookData);

			}
			else if (requestCode == 2)
			{
				String action = bundle.getString("action");

				if ("launchCrossBookHyperlink".equals(action))
					presenter.loadBooks(bookData);

			}
			else if (requestCode == 5)
			{
				// Language Settings

				if (resultCode == RESULT_OK)
				{
					String language = data.getStringExtra("language");
					presenter.setGroupFilter(language);

				}

			}
			else if (requestCode == 6)
			{

				if (resultCode == RESULT_OK)
				{

					String sortData = data.getStringExtra("sortData");
					presenter.showNotice(sortData);
				}
			}

		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		viewHelper.onConfigurationChanged(newConfig);
		this.languageHelper.applyLanguage(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The theme and the optional language are applied before super.onCreate. The remaining
		// order matters: initController must run before presenter and userInfo are read,
		// viewHelper must exist before setupTabs, and presenter must already be set when
		// getSavedState is called.
		this.setTheme(R.style.BaseStyle);
		created = true;
		AppUtils.initInstance();
		languageHelper = AppUtils.getInstance();
		resources = this.getResources();

		if (resources.getBoolean(R.bool.useLanguageOptionInBookshelf))
		{
			languageHelper.applyLanguage(this);
		}

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);

		Intent dataIntent = getIntent();

		loadedFromDataScheme = dataIntent.getBooleanExtra("loadedFromDataScheme", false);
		if (loadedFromDataScheme)
		{
			isbn = dataIntent.getStringExtra("isbn");
		}

		FileDownloader.init(this);
		this.initController();

		viewHelper = new BookshelfNavigation(this);

		Bundle previousState = this.presenter.getSavedState();

		viewHelper.initialize(this.userInfo.getUserName(), previousState);

		this.initContentFragment();

		showTabs = this.getResources().getBoolean(R.bool.showBookshelfTabs);

		bookshelfView = resources.getString(R.string.defaultBookshelfView);

		// With tabs hidden, currentTab is fixed to "organization", so the no-result view and
		// fragment lookups follow that key.
		if (showTabs)
			this.setupTabs();
		else
		{
			currentTab = "organization";
		}

		noResultText = (TextView) findViewById(R.id.txtNoResultFound);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{

		MenuInflater inflater = this.getMenuInflater();

		inflater.inflate(R.menu.menu_bookshelf, menu);
		viewHelper.setViewMode(this.bookshelfView);

		viewHelper.initSearch(menu, "");

		menu.findItem( R.id.register_code);
		
		// The register_code item is removed unless the showRedeemAccessCode resource is true.
		if (!getResources().getBoolean(R.bool.showRedeemAccessCode)){
			
			menu.removeItem( R.id.register_code);
		}
		

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
		releaseResources();
	}

	/**
	 * Drawer entries are matched by the key string the adapter returns for the clicked position.
	 * Keys not listed here do nothing.
	 */
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		DrawerAdapter adapter = this.getMenuAdapter();
		String name = adapter.getKeyAt(position);

		if (name.equals("Logout"))
		{
			presenter.clearSelection();
			finish();
		}
		else if (name.equals("aboutUs"))
		{
			openAboutUs();
		}
		else if (name.equals("language"))
		{
			presenter.reloadBooks();

		}
		else if (name.equals("Help"))
		{
			presenter.closeView();
		}
		else if (name.equals("Support"))
		{
			openSupportPage();
		}
		else if (name.equals("report"))
		{
			presenter.startSync();
		}
		else if (name.equals("Help Overlay"))
		{
			viewHelper.closeNavDrawer();
			this.presenter.applySettings();
		}

	}

	/**
	 * Returns false without acting when the current tab has no fragment. Every other item reaches
	 * viewHelper.onOptionsItemSelected and returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		BookshelfFragment fragment = getFragmentForTab(currentTab);
		if (fragment == null)
			return false;

		ArrayList entitlements = this.getMembershipList(currentTab);

		String action = this.viewHelper.getViewMenuKey(item);

		if (action.equals("userMenu"))
		{
			this.viewHelper.onReady();
			presenter.setViewMode(viewHelper.getSelectedTab());

		}
		else if (action.equals("bookshelfView"))
		{
			// Toggles the view: the default name switches to grid, and any other value switches
			// back to default. The fragment gets the current tab's list, which may be null.
			if (bookshelfView.equals(AppConstants.defaultViewName))
			{
				fragment.setShelfAndBooks(AppConstants.viewGridName, entitlements);
				bookshelfView = AppConstants.viewGridName;

			}
			else
			{
				fragment.setShelfAndBooks(AppConstants.defaultViewName, entitlements);
				bookshelfView = AppConstants.defaultViewName;

			}

			this.viewHelper.updateViewMenuIcon(item, bookshelfView);

			this.viewHelper.closeNavDrawer();

		}
		else if (item.getItemId() == R.id.register_code)
		{
			showRegisterAccessDialog();
		}

		this.viewHelper.onOptionsItemSelected(item);

		return true;
	}

	@Override
	protected void onPause()
	{

		if (VersionGuard.getInstance() != null)
			VersionGuard.getInstance().pause();

		super.onPause();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		viewHelper.syncDrawerState();
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query)
	{

		viewHelper.clearSearchFocus();

		// Queries shorter than 3 characters after trimming, such as "ab " (2), get a toast instead
		// of a search.
		if (query.trim().length() < 3)
		{
			showToast(getString(R.string.enterValidSearchKeyInBookshelf));
		}
		else
		{
			presenter.removeFromShelf(query);
			this.updateNoResultView();
		}

		return true;
	}

	@Override
	protected void onResume()
	{
		// presenter is notified before super.onResume. The Handler is created on the UI thread, so
		// refreshRunnable later runs there, one second after this point.
		presenter.notifyDataChanged();
		super.onResume();

		Handler handler = new Handler();
		handler.postDelayed(refreshRunnable, 1000);
	}

	public String getCurrentTab()
	{

		return currentTab;
	}

	/**
	 * Clears both the TabHost and tabs, then re-adds one tab per entitlement type in list order
	 * through addTabs. Tab 0 is selected before clearAllTabs. membership must hold a "membership"
	 * list when this runs.
	 */
	public void rebuildTabs()
	{
		ArrayList entitlements = null;

		try
		{
			entitlements = (ArrayList) this.membership.get("membership");
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		Entitlement entitlement;
		tabHost.setCurrentTab(0);
		tabHost.clearAllTabs();
		tabs.clear();

		for (int i = 0; i < entitlements.size(); i++)
		{
			entitlement = (Entitlement) entitlements.get(i);
			tabs.add(entitlement.getType());

		}
		this.addTabs();

	}

	public void refreshCurrentTab(){
		BookshelfFragment fragment = getFragmentForTab(currentTab);  
		if (fragment != null)
			fragment.stopRefreshDelayed();

	}

	public Boolean getLoadedFromDataScheme()
	{
		return loadedFromDataScheme;
	}

	public String getBookshelfView()
	{
		return bookshelfView;
	}

	public List getTabs()
	{
		return tabs;
	}

	/**
	 * data must be an EventMessage. Non-null data is turned into a string message, and showReader
	 * parses that message as JSON, passing null if parsing fails. Unknown event names only update
	 * the no-result view.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
		EventMessage event = (EventMessage) data;
		String name = event.name;

		String message = "";
		if (event.data != null)
		{
			message = event.data.toString();
		}

		if (name.equals("loadCoverImage"))
		{
			presenter.showError(message);

		}
		else if (name.equals("showOverview"))
		{
			presenter.showBookMenu(message);

		}
		else if (name.equals("addBookForDownload"))
		{
			presenter.openBook(message);

		}
		else if (name.equals("deleteContent"))
		{
			presenter.showDownloadDialog(message);

		}
		else if (name.equals("cancelAnnotationDownload"))
		{
			presenter.selectGroup(message);

		}
		else if (name.equals("showReader"))
		{
			JSONObject params = null;
			try
			{
				params = new JSONObject(message);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			presenter.loadBooks(params);

		}
		else if (name.equals("reDownloadBook"))
		{
			presenter.setBookFlag(message, true);

		}
		else if (name.equals("returnBook"))
		{
			presenter.openReader(message);

		}
		else if (name.equals("buyBook"))
		{
			presenter.setSearchQuery(message);

		}
		else if (name.equals("extendBook"))
		{
			presenter.setSortOrder(message);

		}
		else if (name.equals("launchExtendedMembership"))
		{
			presenter.setBookProperty("extendMembership", "");

		}
		else if (name.equals("borrowBook"))
		{
			presenter.stopSync();

		}
		else if (name.equals("removeBook"))
		{
			presenter.deleteBook(message);

		}
		else if (name.equals("performBookshelfSearch"))
		{
			presenter.removeFromShelf(message);

		}
		else if (name.equals("clearBookshelfSearch"))
		{
			presenter.scrollToTop();

		}

		this.updateNoResultView();

	}

	/**
	 * Puts the plain tab titles back when tabs are shown, then calls presenter.scrollToTop and
	 * updates the no-result view.
	 */
	public void reloadAfterSearchClear()
	{

		if (showTabs)
			this.updateTabs(false);

		presenter.scrollToTop();
		this.updateNoResultView();

	}

	public int getBookCount()
	{
		return this.presenter.getViewMode();
	}



	public String getIsbn()
	{

		return this.presenter.getGroupName();
	}

}
