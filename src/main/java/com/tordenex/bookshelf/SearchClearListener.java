/*
 * Empties the bound search EditText, then asks the owning navigation's activity, which must be a
 * BookshelfActivity, to reload after the search is cleared.
 */
package com.tordenex.bookshelf;

import android.view.View;
import android.widget.EditText;

// Works on clearing the text in search field.
class SearchClearListener implements View.OnClickListener
{
    final BookshelfNavigation owner;
    final EditText searchText;

    SearchClearListener(BookshelfNavigation bookshelfNavigation, EditText searchText)
    {
        this.owner = bookshelfNavigation;
        this.searchText = searchText;
    }

    @Override
    public void onClick(View view)
    {
    	searchText.setText("");
    	((BookshelfActivity)owner.activity).reloadAfterSearchClear();
    }
}
