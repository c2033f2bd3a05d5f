/*
 * Reloads the fragment's annotations in three steps. A progress dialog is shown on the UI thread,
 * then the background step takes the model's annotations and rebuilds filteredAnnotations through
 * addTocChapters, and finally ShowFeedsRunnable regroups and displays them.
 */
package com.tordenex.reader.feeds.annotations;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.ArrayList;

class LoadFeedsTask extends AsyncTask<Void, Void, Void> {
    final FeedsContentsFragment fragment;
    ProgressDialog progressDialog = null;

    @Override
    protected Void doInBackground(Void... params) {
        return loadFeedsData(params);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A failure to show the dialog is only printed, and the load continues without it.
        try {
            progressDialog = new ProgressDialog(fragment.activity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        showFeeds(aVoid);
    }

    LoadFeedsTask(FeedsContentsFragment fragment) {
        super();
        this.fragment = fragment;
    }

    protected Void loadFeedsData(Void... params) {
        fragment.annotations = fragment.feedsData.getAnnotations();
        // When the model has no annotations, filteredAnnotations keeps its previous value.
        if (fragment.annotations != null) {
            fragment.filteredAnnotations = new ArrayList<>();
            fragment.addTocChapters();
        }
        return null;
    }

    protected void showFeeds(Void aVoid) {
        super.onPostExecute(aVoid);
        // onPostExecute already runs on the UI thread, where runOnUiThread runs the runnable at
        // once.
        fragment.activity.runOnUiThread(new ShowFeedsRunnable(this));
    }
}
