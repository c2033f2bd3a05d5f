package com.tordenex.main;

import java.util.Observable;

/**
 * The DataManager's Observable. setChanged and clearChanged are public so the manager can mark
 * each event before notifyObservers and reset the flag after it.
 */
class DataObservable extends Observable {
	final DataManager owner;

	DataObservable(DataManager owner) {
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
