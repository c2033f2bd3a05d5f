/*
 * Clears a menu row's background to transparent when a touch on it ends, is cancelled or lands
 * outside; returning false lets the row's click handling still run.
 */
package com.tordenex.components;

import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener implements View.OnTouchListener {
    final AnnotationMenu menu;
    ItemTouchListener(AnnotationMenu menu) {
        this.menu = menu;
    }

    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL
                || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            view.setBackgroundResource(android.R.color.transparent);

        }
        return false;
    }
}
