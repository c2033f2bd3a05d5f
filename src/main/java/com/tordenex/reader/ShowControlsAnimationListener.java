/*
 * Makes the reader's bottom bar visible only when the show animation ends. Start and repeat events
 * are ignored.
 */
package com.tordenex.reader;

import android.view.View;
import android.view.animation.Animation;

class ShowControlsAnimationListener implements Animation.AnimationListener {
    final ReaderActivity activity;

    ShowControlsAnimationListener(ReaderActivity owner) {
        activity = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.bottomBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
