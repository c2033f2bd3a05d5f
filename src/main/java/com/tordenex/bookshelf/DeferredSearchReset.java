/*
 * Skips the presenter refresh while the activity's created flag is set, then clears the flag, so
 * only one run is skipped.
 */
package com.tordenex.bookshelf;

class DeferredSearchReset implements Runnable
{
	final BookshelfActivity activity;

	DeferredSearchReset(BookshelfActivity bookshelfActivity)
	{
		this.activity = bookshelfActivity;
	}

	@Override
	public void run()
	{
		if (!activity.created && activity.presenter != null)
		{
			activity.presenter.refresh();
		}

		activity.created = false;
	}
}
