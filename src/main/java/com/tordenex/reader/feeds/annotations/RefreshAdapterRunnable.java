/*
 * Runs on the UI thread to hand the fragment's list to the adapter and redraw it, without touching
 * the empty view.
 */
package com.tordenex.reader.feeds.annotations;

class RefreshAdapterRunnable implements Runnable {
	private final AnnotationFeedsFragment owner;

	RefreshAdapterRunnable(AnnotationFeedsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.adapter.setItems(owner.annotations);
		owner.adapter.notifyDataSetChanged();
	}
}
