package com.tordenex.reader.annotation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Re-evaluates the Save button on every keystroke in the url or label field.
 */
class UrlTextWatcher implements TextWatcher {
    final WeblinkActivity activity;

    UrlTextWatcher(WeblinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.onSaveComplete();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
