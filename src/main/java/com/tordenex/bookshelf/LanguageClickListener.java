/*
 * Routes clicks on a LanguageSetting screen's buttons: cancel finishes the screen, apply calls
 * applySelection, and a view with any other id is ignored.
 */
package com.tordenex.bookshelf;

import android.view.View;

import vn.icp.ebook365.R;

class LanguageClickListener implements View.OnClickListener {

    final LanguageSetting setting;

    LanguageClickListener(LanguageSetting languageSetting) {
        this.setting = languageSetting;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                setting.finish();
                break;
            case R.id.btn_apply:
                setting.applySelection();
                break;
            default:
                break;
        }
    }
}
