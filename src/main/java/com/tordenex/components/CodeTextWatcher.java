package com.tordenex.components;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Enables Done while the code field holds text and disables it when the field is empty.
 */
class CodeTextWatcher implements TextWatcher {
    final CodeEntryDialog owner;

    CodeTextWatcher(CodeEntryDialog owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().equals("")) {
            owner.disableView(owner.doneButton);
        } else {
            owner.enableView(owner.doneButton);
        }
    }
}
