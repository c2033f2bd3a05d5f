package com.tordenex.main;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Base of the DataManager's database tasks: queries run in doInBackground and the result goes out
 * as an EventMessage in onPostExecute. Subclasses override the raw doInBackground(Object[]) and
 * cast the parameters to Void[]; setContext returns the task typed with Void parameters, so
 * setContext(context).execute() hands them a Void[].
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class DatabaseTask extends AsyncTask {

	Context context;

	public DatabaseTask() {
		super();
	}

	public AsyncTask<Void, Void, Object> setContext(Context taskContext) {
		context = taskContext;
		return (AsyncTask<Void, Void, Object>) this;
	}
}
