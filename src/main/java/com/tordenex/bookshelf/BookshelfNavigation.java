/*
 * Builds and runs the bookshelf screen's chrome for a host Activity: the content view, the drawer
 * list, the action bar, the tab badges and the search view. initialize must run first. It needs a
 * bundle holding a serialized "navigationList", and it sets the layout, binds views, fills the
 * drawer adapter, configures the action bar and drawer toggle, and finally passes navList to
 * drawerLayout.i. Later menu callbacks go through initSearch, which stores the Menu so the toggle
 * can hide or show its items. The tab methods cast the activity to BookshelfActivity to reach its
 * TabHost, so the host must be that class.
 */
package com.tordenex.bookshelf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tordenex.adapter.DrawerAdapter;
import com.tordenex.util.AppConstants;

import java.util.ArrayList;
import java.util.Map;

import vn.icp.ebook365.R;

public class BookshelfNavigation
{
	private String profileName = "";
	/**
	 * Compared with AppConstants.viewGridName in updateViewIcon; the initial empty value, like any
	 * non-grid value, selects the thumb icon.
	 */
	private String viewMode = "";

	Activity activity;
	ActionBar actionBar;
	/**
	 * Static, so SearchExpandListener reaches it through the class. Each initialize replaces it,
	 * and syncDrawerState, onConfigurationChanged and onOptionsItemSelected throw
	 * NullPointerException until some instance has been initialized.
	 */
	static ActionBarDrawerToggle drawerToggle;
	public DrawerAdapter navAdapter;
	private Bundle arguments;

	/**
	 * Both stay null until initSearch stores them; setMenuItemsVisible and updateViewIcon skip
	 * their work while they are null.
	 */
	MenuItem viewMenuItem = null;
	Menu menu = null;
	/**
	 * Kept so initSearch can tell by identity whether the menu supplied a new SearchView that
	 * needs listeners.
	 */
	SearchView searchView = null;
	private MenuItem searchMenuItem = null;

	// Navigation related
    private DrawerLayout drawerLayout;
    private ListView drawerList;
	private LinearLayout navList;
	private RelativeLayout drawerContainer;

    
	public BookshelfNavigation(Activity activity)
	{
		this.activity = activity;
	}

	void setMenuItemsVisible(boolean visible)
	{
		if(menu != null)
		{
			for(int i=0;i<menu.size(); i++)
			{
				menu.getItem(i).setVisible(visible);
			}
		}
		
	}

	private void attachExpandListener(MenuItem menuItem)
	{
		menuItem.setOnActionExpandListener(new SearchExpandListener(this));
	}

	private void setupActionBar()
	{
    	// Requires a theme with an action bar; otherwise getActionBar returns null and the next
    	// call fails.
    	actionBar= activity.getActionBar();
    	actionBar.setIcon(R.drawable.ic_actionbar_logo_default);
    	actionBar.setTitle(activity.getString(R.string.MY_LIBRARY));
        actionBar.setDisplayHomeAsUpEnabled(true);
    	actionBar.setHomeButtonEnabled(true);
		// This int form replaces all display flags and omits DISPLAY_HOME_AS_UP, so the flag set
		// above is dropped here.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
    	actionBar.show();
	}
	
	private void setupContentView()
	{
		// The layout must be set before bindViews, because findViewById only finds views in the
		// current content view; setupNavList then uses the bound drawerList and drawerContainer.
		activity.setContentView(R.layout.activity_drawer_layout_bookshelf);
		bindViews();
		setupNavList();
	}

	private void bindViews()
	{
        drawerLayout = (DrawerLayout)activity.findViewById(R.id.drawer_layout);
        drawerList = (ListView)activity.findViewById(R.id.left_drawer);
        navList = (LinearLayout)activity.findViewById(R.id.navList);
        drawerContainer = (RelativeLayout)activity.findViewById(R.id.rl_drawer);
		TextView txtProfile = (TextView)activity.findViewById(R.id.txt_profile);
		txtProfile.setText(profileName);
		int drawerBgColor = activity.getResources().getColor(R.color.base_color);
		int mineShaftColor = activity.getResources().getColor(R.color.action_bar_title_page);
	}
	
	private void setupNavList()
	{
    	@SuppressWarnings("unchecked")
		ArrayList<Map<String,String>> navigationList  = (ArrayList<Map<String,String>>)arguments.getSerializable("navigationList");
    	navAdapter =  new DrawerAdapter(this.activity, navigationList);
		drawerList.setAdapter(navAdapter);
		// The host activity must implement AdapterView.OnItemClickListener, or this cast throws
		// ClassCastException.
		drawerList.setOnItemClickListener((AdapterView.OnItemClickListener)activity);
		// Passing null still marks the container clickable, so taps on empty drawer space are
		// consumed there instead of reaching the views beneath it.
		drawerContainer.setOnClickListener(null);
	}

	// Sets up the drawer for opening and remove side swipe gesture
	private void setupDrawerToggle()
	{
		// The toggle keeps a reference to this instance and reads actionBar, activity and menu
		// from it; OPEN_PAGE and MY_LIBRARY serve as its open and close descriptions.
		drawerToggle = new BookshelfDrawerToggle(this, activity,drawerLayout,R.drawable.ic_drawer_menu_icon,R.string.OPEN_PAGE,R.string.MY_LIBRARY);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		drawerLayout.setDrawerListener(drawerToggle);
		// Restores the home-as-up flag that setupActionBar's setDisplayOptions call cleared.
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
	}

	// Shows the icon of the view mode that can be switched to.
	final void updateViewIcon()
	{
		if(viewMenuItem != null)
		{
			if(viewMode.equals(AppConstants.viewGridName))
			{
				viewMenuItem.setIcon(R.drawable.ic_list_view);
			}
			else
			{
				viewMenuItem.setIcon(R.drawable.ic_thumb_view);
			}
		}
	}


	// Creates a tab view with a count badge.
	public View createTabView(String text, int number, boolean showCount)
	{
		View v = LayoutInflater.from(activity).inflate(R.layout.tabs_badges, null);
		
		TextView t = (TextView) v.findViewById(R.id.tabsText);
		t.setText(text);
		
		TextView b = (TextView) v.findViewById(R.id.badgesText);
		// Concatenation turns the int into text; the number is written even when the badge is
		// hidden.
		b.setText(""+number);
		
		if(showCount)
		{
			// Zero or negative counts get the zero colour: 0 gives resultCountZeroTextColor, and 3
			// gives red.
			if(number<=0)
			{
				b.setBackgroundColor(activity.getResources().getColor(R.color.resultCountZeroTextColor));
			}
			else
			{
				b.setBackgroundColor(activity.getResources().getColor(R.color.red));
			}
			b.setVisibility(View.VISIBLE);
		}
		else
		{
			b.setVisibility(View.GONE);
		}
		return v;
	}
	public void syncDrawerState()
	{
			drawerToggle.a();   
	}
	
	//updates the arrow pointer under tabs showing which tab is selected
	public void updateTabStrip(int position)
	{
		// Each tab indicator must contain an imageViewTabStrip view. With three tabs and position
		// 1, tabs 0 and 2 become INVISIBLE, which keeps their space, and tab 1 becomes VISIBLE.
		TabHost tabHost=((BookshelfActivity) activity).getTabHost();
		for(int i=0; i< tabHost.getTabWidget().getTabCount();i++)
		{
			ImageView img=(ImageView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.imageViewTabStrip);
			
			if(i==position)
			{
				img.setVisibility(View.VISIBLE);
			}
			else
			{
				img.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	// Sets the count in the actionbar tab
	public void setTabBadge(int tabPosition, int count, boolean showCount)
	{
		TabHost tabHost = ((BookshelfActivity) activity).getTabHost();
		Resources resources=activity.getResources();
		// getChildAt returns null for a position outside the tab widget, and the chained
		// findViewById then throws.
		TextView resultsCountTextView = (TextView) tabHost.getTabWidget().getChildAt(tabPosition).findViewById(R.id.badgesText);
		resultsCountTextView.setText(""+count);

		// Unlike createTabView, the colour is updated even when showCount is false, so the badge
		// already has the matching colour if it is shown later.
		if(count <= 0)
		{
			resultsCountTextView.setBackgroundColor(resources.getColor(R.color.resultCountZeroTextColor));
		}
		else
		{
			resultsCountTextView.setBackgroundColor(resources.getColor(R.color.red));
		}

		if(showCount)
		{
			resultsCountTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			resultsCountTextView.setVisibility(View.GONE);
		}
	}

	public void setTabLabel(int tabPosition, boolean showCount, String tabLabel)
	{
		TabHost tabHost = ((BookshelfActivity) activity).getTabHost();
		// Only the label and the badge visibility change; the badge number and colour keep
		// whatever createTabView or setTabBadge last set.
		TextView resultsCountTextView = (TextView)tabHost.getTabWidget().getChildAt(tabPosition).findViewById(R.id.badgesText);
		TextView t = (TextView)tabHost.getTabWidget().getChildAt(tabPosition).findViewById(R.id.tabsText);
		t.setText(""+tabLabel);
		if(showCount)
		{
			resultsCountTextView.setVisibility(View.VISIBLE);
		}
		else
		{
			resultsCountTextView.setVisibility(View.GONE);
		}
	}

	public void onConfigurationChanged(Configuration c)
	{
		drawerToggle.onConfigurationChanged(c);
	}
	
	public void closeNavDrawer()
	{
    	drawerLayout.i(navList);
	}
	
	/**
	 * May run on every menu creation. The menu and view item are refreshed each time, and the
	 * search view and its listeners are wired whenever the menu supplies a new search view.
	 */
	public void initSearch(Menu menu, String searchHint)
	{
		// Stored so the drawer toggle can later hide or show these items through
		// setMenuItemsVisible.
		this.menu = menu;
		viewMenuItem = menu.findItem(R.id.bookshelf_view);
		updateViewIcon();
		SearchView currentSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
		// Compared by reference, so the same SearchView is not wired a second time.
		if(searchView!=currentSearchView)
		{
			searchView = currentSearchView;
			searchView.setOnQueryTextListener((BookshelfActivity)activity);

			// Given a full "package:type/name" string with null type and package, getIdentifier
			// resolves the platform id, or returns 0 if it does not exist.
			int id=searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		    EditText searchEditText = (EditText) searchView.findViewById(id);
			
			int searchCloseButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
			ImageView closeButtonImage = (ImageView) searchView.findViewById(searchCloseButtonId);
			closeButtonImage.setOnClickListener(new SearchClearListener(this, searchEditText));
			
		    searchMenuItem = menu.findItem(R.id.action_search);
		    attachExpandListener(searchMenuItem);
		}
		// Runs on every call, so a recreated menu does not leave the search field holding focus.
		searchView.clearFocus();
	}
	
	public void onOptionsItemSelected(MenuItem item)
	{
		drawerToggle.onOptionsItemSelected(item);
	}

	public void updateViewMenuIcon(MenuItem item, String viewMode)
	{
		// Stateless, unlike updateViewIcon: it compares with AppConstants.defaultViewName, gives
		// the default mode the thumb icon and anything else the list icon, and stores nothing.
		if(viewMode.equals(AppConstants.defaultViewName))
		{
			item.setIcon(R.drawable.ic_thumb_view);
		}
		else
		{
			item.setIcon(R.drawable.ic_list_view);
		}
		
	}

	public void setViewMode(String viewMode)
	{
		// Only stores the mode; the icon changes on the next updateViewIcon call, from initSearch
		// or the drawer toggle.
		this.viewMode = viewMode;
	}

	public void switchTab(String tabName, int previousPosition, Bundle b, int showMessageInfo, boolean isFirstTab)
	{
		((BookshelfActivity)activity).addTab(tabName, previousPosition, b, showMessageInfo, isFirstTab);
	}

	public void initialize(String profileName, Bundle bundle)
	{
		// Both must be stored before setupContentView, whose bindViews and setupNavList read them;
		// setupDrawerToggle then needs the actionBar and drawerLayout set by the earlier steps.
		this.arguments = bundle;
		this.profileName = profileName;
		setupContentView();
		setupActionBar();
		setupDrawerToggle();
		drawerLayout.i(navList);
	}

	public void clearSearchFocus()
	{
		// Null-safe, unlike the clearFocus in initSearch, so it can be called before any menu
		// exists.
		if(searchView!=null)
		{
			searchView.clearFocus();
		}
	}

	public void onViewModeChanged(String viewMode)
	{
	}

	public void onReady()
	{
		
	}
	
	public String getViewMenuKey(MenuItem item)
	{
		// Gives "bookshelfView" for the view-mode item and an empty string for any other item.
		return item.getItemId()==R.id.bookshelf_view ? "bookshelfView" : "";
	}

	public int getSelectedTab() 
	{
		// Always 0, whatever tab the TabHost shows.
		return 0;
	}


}
