package com.tordenex.reader.feeds.annotations;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.tordenex.reader.annotation.model.Annotation;

import java.util.ArrayList;

/**
 * Loads the model's annotations off the UI thread behind a non-cancelable dialog, then refreshes
 * the fragment's views.
 */
class LoadFeedsTask2 extends AsyncTask<Void, Void, Void>{

	final AnnotationFeedsFragment owner;
    ProgressDialog progressDialog = null;

	LoadFeedsTask2(AnnotationFeedsFragment owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	protected Void doInBackground(Void... arg0) {
		// The model returns null here until setAnnotations has run; the list then stays empty.
		ArrayList annotations = owner.feedsModel.getAnnotations();
		// We will also store the arraylist from the annotations into the local
		// array...
		owner.annotations = new ArrayList<Annotation>();
		if (annotations != null)
			owner.annotations = annotations;		
		owner.sortAnnotations();
		return null;
	}
	
	@Override
    protected void onPreExecute() {
		super.onPreExecute();
		// A failure showing the dialog is only logged; the load still runs.
		try {
            progressDialog = new ProgressDialog(owner.feedsActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Loading...");
            progressDialog.show();
        } catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	@Override
    protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		owner.feedsActivity.runOnUiThread(new UpdateViewRunnable(this));
	}	
}
