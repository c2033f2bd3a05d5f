/*
 * Loads a preview for the trimmed URL text when Enter is released; blank text loads nothing.
 */
package com.tordenex.reader.annotation;

import android.view.KeyEvent;
import android.view.View;

class UrlKeyListener implements View.OnKeyListener {

    final WeblinkActivity activity;

    UrlKeyListener(WeblinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((KeyEvent.KEYCODE_ENTER == keyCode) && (KeyEvent.ACTION_UP == event.getAction())) {
            String url = activity.urlEditText.getText().toString().trim();
            if (!url.equals("")) {
                activity.loadData(url);
            }
        } else {
            // Other keys and the Enter press itself return false so normal handling goes on; an
            // Enter release is always consumed, even when blank.
            return false;
        }
        return true;
    }
}
