/*
 * Turns a fling into one of four swipe callbacks on its SwipeListener. It picks the axis with the
 * larger travel and requires enough distance and speed along it.
 */
package com.taldatra.util;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends
        GestureDetector.SimpleOnGestureListener {
    final SwipeListener owner;

    SwipeGestureListener(SwipeListener swipeListener) {
        owner = swipeListener;
    }

    private float minVelocity = 300;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            // The speed threshold is 300 scaled by the owner's density, so 600 pixels per second
            // at density 2. The 75-pixel distance threshold is not scaled.
            float scaledMinVelocity = minVelocity * owner.density;
            // Ties go to the vertical branch. For example, diffX -120, diffY 30 and velocityX -800
            // at density 2 calls onSwipeLeft.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > 75 && Math.abs(velocityX) > scaledMinVelocity) {
                    if (diffX > 0) {
                        owner.onSwipeRight();
                    } else {
                        owner.onSwipeLeft();
                    }
                }
            } else {
                if (Math.abs(diffY) > 75 && Math.abs(velocityY) > scaledMinVelocity) {
                    if (diffY > 0) {
                        owner.onSwipeDown();
                    } else {
                        owner.onSwipeUp();
                    }
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        // Reports the fling as not consumed.
        return false;
    }

}
