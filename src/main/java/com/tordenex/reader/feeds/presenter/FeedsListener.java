/*
 * Declares one callback, onBookshelfUpdated, which implementers receive with no arguments.
 */
package com.tordenex.reader.feeds.presenter;

public interface FeedsListener {

	public void onBookshelfUpdated();

}
