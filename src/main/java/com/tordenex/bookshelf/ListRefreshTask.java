/*
 * Pushes the current tab's membership list into that tab's fragment, but only while the activity's
 * membership is non-null. It reads currentTab and showTabs from BookshelfActivity and writes
 * booksCount. With a list, it re-registers the activity as an observer and sets the books. Without
 * a list, it clears the fragment and updates its tab when tabs are shown.
 */
package com.tordenex.bookshelf;

import android.util.Log;

import java.util.ArrayList;

class ListRefreshTask  implements Runnable
{
    final BookshelfActivity activity;

    ListRefreshTask(BookshelfActivity bookshelfActivity)
    {
        this.activity = bookshelfActivity;
    }

    @Override
    public void run()
    {
        if (activity.membership != null)
        {
            BookshelfFragment currentFragment = activity.getFragmentForTab(activity.currentTab);
            
            // Only null takes the else branch; an empty list still counts as present and sets
            // booksCount to 0, while a null list leaves booksCount unchanged.
            ArrayList b = activity.getMembershipList(activity.currentTab);
            if(b!=null)
            {
				activity.booksCount=b.size();
				Log.i("dfdgdfg","dgfgfg"+activity.booksCount);
                if (currentFragment != null)
                {
                    // Calls removeObserver before addObserver, as ListReloadTask does, so a
                    // repeated run does not register the activity twice.
                    currentFragment.removeObserver(activity);
                    currentFragment.addObserver(activity);
                    currentFragment.setBooks(b);
                    if (activity.showTabs)
                    {
                        currentFragment.updateMembershipTab(activity.getMembershipEntry(activity.currentTab));
                    }
                }
            }
            else if (currentFragment != null && activity.showTabs)
            {
                // An inactive membership has no list; its tab shows why, as ListReloadTask does.
                currentFragment.setBooks((ArrayList) null);
                currentFragment.updateMembershipTab(activity.getMembershipEntry(activity.currentTab));
            }
           
        }

    }
}
