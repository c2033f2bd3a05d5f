/*
 * Flips the view's trim flag on each click and has the view re-render its text.
 */
package com.taldatra.customviews;

import android.view.View;

class ToggleClickListener implements View.OnClickListener {
        private final ExpandableTextView view;

        ToggleClickListener(ExpandableTextView view) {
            this.view = view;
        }

        @Override 
        public void onClick(View v) {
            view.trim = !view.trim;
            view.updateText();
        }
    }
