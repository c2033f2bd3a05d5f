/*
 * An empty abstract AsyncTask with raw types that adds no behaviour.
 */
package com.tordenex.bookshelf;

import android.os.AsyncTask;

public abstract class BaseAsyncTask extends AsyncTask
{
}
