package com.tordenex.reader.annotation;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Marks the link as edited by the user and re-evaluates the Save button on every keystroke in
 * the label field.
 */
class HyperLinkTextWatcher implements TextWatcher {
    final HyperLinkActivity activity;

    HyperLinkTextWatcher(HyperLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.dirty = true;
        activity.onSaveComplete();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
