/*
 * When the URL field loses focus, loads a preview for its trimmed text, ignoring blank input.
 */
package com.tordenex.reader.annotation;

import android.view.View;

class UrlFocusListener implements View.OnFocusChangeListener {

    final WeblinkActivity activity;

    UrlFocusListener(WeblinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            String url = activity.urlEditText.getText().toString().trim();
            if (!url.equals("")) {
                activity.loadData(url);
            }
        }
    }
}
