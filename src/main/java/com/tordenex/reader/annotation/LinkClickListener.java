/*
 * Opens the weblink page through openWeblink; WeblinkActivity shares one instance across its link
 * views.
 */
package com.tordenex.reader.annotation;

import android.view.View;

class LinkClickListener implements View.OnClickListener {

    final WeblinkActivity activity;

    LinkClickListener(WeblinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openWeblink();
    }
}
