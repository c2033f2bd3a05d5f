/*
 * Adjusts the action bar title and menu visibility through a shared BookshelfNavigation. It reads
 * that object's actionBar and activity, calls its menu and icon helpers, and then hands each event
 * on to the base toggle.
 */
package com.tordenex.bookshelf;

import android.app.Activity;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import vn.icp.ebook365.R;

// Controls the behaviour of actionbar and icons when
// drawer is open/closed.
class BookshelfDrawerToggle extends ActionBarDrawerToggle
{
	final BookshelfNavigation navigation;

	BookshelfDrawerToggle(BookshelfNavigation bookshelfNavigation, Activity activity, DrawerLayout drawerLayout, int drawableId, int openTextId, int closeTextId)
	{
		super(activity, drawerLayout, drawableId, openTextId, closeTextId);
		this.navigation = bookshelfNavigation;
	}

	/**
	 * Shows the app name and hides every menu item before delegating to the superclass.
	 */
	@Override
    public void a(View view)
    {
		navigation.actionBar.setTitle(navigation.activity.getString(R.string.app_name));
		navigation.setMenuItemsVisible(false);

		super.a(view);
    }
        
    /**
     * Restores the library title and refreshes the view-mode icon before showing the menu items
     * again, then delegates.
     */
    @Override
    public void b(View view)
    {
    	navigation.actionBar.setTitle(navigation.activity.getString(R.string.MY_LIBRARY));
    	navigation.updateViewIcon();
		navigation.setMenuItemsVisible(true);

		super.b(view);
     }
}
