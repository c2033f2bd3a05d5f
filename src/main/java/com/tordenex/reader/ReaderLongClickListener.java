package com.tordenex.reader;

import android.view.View;

class ReaderLongClickListener implements View.OnLongClickListener {
    final ReaderActivity activity;

    ReaderLongClickListener(ReaderActivity owner) {
        activity = owner;
    }

    @Override
    public boolean onLongClick(View view) {
        activity.controller.onLongPress();

        // starts the annotation action mode; the passed callback is ignored
        activity.webView.startActionMode(null);

        // Returning true consumes the long press, so no further long-click handling runs.
        return true;
    }
}
