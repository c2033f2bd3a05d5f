/*
 * Handles both buttons of CodeEntryDialog: any click closes the dialog, and only the done button
 * with non-empty text in the code field passes that text to the bookshelf as its filter.
 */
package com.tordenex.components;

import android.view.View;

import vn.icp.ebook365.R;

class CodeClickListener implements View.OnClickListener {
    final CodeEntryDialog owner;
    CodeClickListener(CodeEntryDialog owner) { this.owner = owner;}

    public void onClick(View v) {
        owner.dialog.dismiss();

        switch (v.getId()){
            case R.id.btn_done:{
                String filter = owner.codeField.getText().toString();

                if(!filter.equals("")){
                    owner.bookshelfActivity.setBookshelfFilter(filter);
                }

                break;
            }
        }
    }
}
