/*
 * Turns swipes into page moves: a right swipe calls showNext and a left swipe calls showPrevious
 * on the reader activity's controller.
 */
package com.tordenex.reader;

import android.app.Activity;

import com.taldatra.util.SwipeListener;

class ReaderGestureListener extends SwipeListener {
    final ReaderActivity activity;

    ReaderGestureListener(ReaderActivity owner, Activity parent) {
        super(parent);
        activity = owner;
    }

    @Override
    public void onSwipeRight() {
        activity.controller.showNext();
    }

    @Override
    public void onSwipeLeft() {
        activity.controller.showPrevious();
    }
}
