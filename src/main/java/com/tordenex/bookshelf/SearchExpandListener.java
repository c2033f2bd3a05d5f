package com.tordenex.bookshelf;

import android.app.ActionBar;
import android.view.MenuItem;

// Search open/collapse listener onCLick of the
// search icon (magnifying glass) in the actionbar.
// Update the action bar and manage the listeners
class SearchExpandListener implements MenuItem.OnActionExpandListener
{
	final BookshelfNavigation owner;

	SearchExpandListener(BookshelfNavigation bookshelfNavigation)
	{
		this.owner = bookshelfNavigation;
	}

	/**
	 * Restores the drawer indicator and reloads the list; returning true lets the collapse go
	 * ahead.
	 */
	@Override
	public boolean onMenuItemActionCollapse(MenuItem item)
	{
		// search collapsed
		BookshelfNavigation.drawerToggle.setDrawerIndicatorEnabled(true);
		((BookshelfActivity)owner.activity).reloadAfterSearchClear();

		return true;
	}

	/**
	 * Hides the drawer indicator while searching; returning true lets the item expand.
	 */
	@Override
	public boolean onMenuItemActionExpand(MenuItem item)
	{
		owner.searchView.clearFocus();
		BookshelfNavigation.drawerToggle.setDrawerIndicatorEnabled(false);

		owner.actionBar.setDisplayHomeAsUpEnabled(true);
		owner.actionBar.setDisplayShowHomeEnabled(true);
		owner.actionBar.setDisplayShowCustomEnabled(true);
		// Within the mask USE_LOGO | SHOW_HOME, this turns SHOW_HOME on and USE_LOGO off, so the
		// icon is shown in place of the logo.
		owner.actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME, ActionBar.DISPLAY_USE_LOGO | ActionBar.DISPLAY_SHOW_HOME);

		return true;
	}
}
