package com.tordenex.reader.search;

import java.util.Observable;

/**
 * The SearchDatabase's Observable. setChanged and clearChanged are public so the database can mark
 * each result message before notifyObservers and reset the flag after it.
 */
class SearchObservable extends Observable {
	final SearchDatabase owner;

	SearchObservable(SearchDatabase owner) {
		super();
		this.owner = owner;
	}

	@Override
	public synchronized void setChanged() {
		super.setChanged();
	}

	@Override
	public synchronized void clearChanged() {
		super.clearChanged();
	}
}
