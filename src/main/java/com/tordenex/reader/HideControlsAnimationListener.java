/*
 * Hides the reader's bottom bar only when the hide animation ends, so the bar stays visible while
 * the animation runs. Start and repeat events are ignored.
 */
package com.tordenex.reader;

import android.view.View;
import android.view.animation.Animation;

class HideControlsAnimationListener implements Animation.AnimationListener {
    final ReaderActivity activity;

    HideControlsAnimationListener(ReaderActivity owner) {
        activity = owner;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.bottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

    }
}
