/*
 * Reloads the current tab's fragment from the activity's membership data and chooses the call by
 * entitlement. An active tab other than "library" gets updateBooks, an active "library" tab gets
 * setBooks, and an inactive or missing entitlement clears the fragment with null. It returns early
 * when the current tab has no fragment, and when tabs are shown it passes the entitlement,
 * possibly null, to updateMembershipTab.
 */
package com.tordenex.bookshelf;

import com.tordenex.bookshelf.model.Entitlement;

import java.util.ArrayList;

class ListReloadTask implements Runnable
{
    final BookshelfActivity activity;

    ListReloadTask(BookshelfActivity bookshelfActivity)
    {
        activity = bookshelfActivity;
    }

    @Override
    public void run()
    {
        BookshelfFragment b = activity.getFragmentForTab(activity.currentTab);
        if (b == null) return;
        b.removeObserver(activity);
        b.addObserver(activity);

        Entitlement entitlement = activity.getMembershipEntry(activity.currentTab);
        // A null entitlement counts as inactive; the Boolean is auto-unboxed in the test below.
        Boolean isActive = entitlement != null ? entitlement.isActive() : false;

        if (isActive && (b != null))
        {
            // currentTab must be non-null here, because equals is called on it.
            boolean isLibraryTab = activity.currentTab.equals("library");

            if (!isLibraryTab)
            {
                ArrayList books = activity.getMembershipList(activity.currentTab);
                b.updateBooks(books);
            }
            else
            {
                ArrayList books = activity.getMembershipList(activity.currentTab);
                b.setBooks(books);
            }
        }
        else
        {
            b.setBooks((ArrayList) null);
        }

        if (b != null && activity.showTabs)
        {
            b.updateMembershipTab(entitlement);
        }
    }
}
