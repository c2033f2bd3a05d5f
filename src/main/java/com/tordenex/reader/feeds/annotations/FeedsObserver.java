package com.tordenex.reader.feeds.annotations;

import java.util.Observable;
import java.util.Observer;

/**
 * An Observer that hands every event on to the time tab's fragment.
 */
class FeedsObserver implements Observer {
	final AnnotationFeedsFragment fragment;

	FeedsObserver(AnnotationFeedsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void update(Observable observable, Object data) {
		fragment.update(observable, data);
	}
}
