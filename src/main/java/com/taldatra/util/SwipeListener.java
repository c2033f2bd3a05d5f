/*
 * Touch listener that feeds events to a GestureDetector whose SwipeGestureListener calls back into
 * the four empty onSwipe methods, which subclasses override to react.
 */
package com.taldatra.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class SwipeListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeUp() {
    }

    public void onSwipeDown() {
    }

    public SwipeListener(Activity context) {
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
        DisplayMetrics  displaymetrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // The screen density scales the fling speed threshold. It is read once here, so it does
        // not follow later display changes.
        density = displaymetrics.density;
    }

    float density;
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }


}
