/*
 * Runs on the UI thread after a delete event: hands the fragment's list to the adapter, redraws it
 * and toggles the empty view.
 */
package com.tordenex.reader.feeds.annotations;

class DeleteRefreshRunnable implements Runnable {
    final AnnotationFeedsFragment owner;

    DeleteRefreshRunnable(AnnotationFeedsFragment annotationFeedsFragment) {
        owner = annotationFeedsFragment;
    }

    @Override
    public void run(){
    	owner.adapter.setItems(owner.annotations);
		owner.adapter.notifyDataSetChanged();
		owner.updateEmptyState();
    }
}
