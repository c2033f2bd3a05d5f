package com.tordenex.reader.search;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import vn.icp.ebook365.R;

class SearchEditorActionListener implements TextView.OnEditorActionListener
{
	final SearchActivity activity;
	SearchEditorActionListener(SearchActivity activity) 
	{
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
	{
		boolean handled = false;
		// A null event or Enter's key-down also triggers search. The null test comes before
		// getKeyCode, so a null event never reaches it.
		if (actionId == EditorInfo.IME_ACTION_SEARCH || event==null || (event.getKeyCode()==KeyEvent.KEYCODE_ENTER && event.getAction()==KeyEvent.ACTION_DOWN))
		{				
			if(activity.isSearchKeyEmpty())
			{
				String emptySearch = activity.getString(R.string.enterValidSearchKey);
				Toast toast = Toast.makeText(activity, emptySearch, Toast.LENGTH_SHORT);
				toast.show();
			}
			else
			{
				activity.performSearch();
			}
			
			// Consumed even for an empty key, after the toast.
			handled = true;
		}
		else if (event.getKeyCode()==KeyEvent.KEYCODE_ENTER)
		{
			// Enter's key-up is consumed too, without a second search, so the field keeps focus.
			handled = true;
		}
		return handled;
	}
}
