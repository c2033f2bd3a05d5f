/*
 * Lets the Enter key submit the code: on key release with non-empty text it closes the dialog,
 * applies the text as the bookshelf filter and consumes the event; every other event passes
 * through unconsumed.
 */
package com.tordenex.components;

import android.view.KeyEvent;
import android.view.View;

class CodeKeyListener implements View.OnKeyListener{
    final CodeEntryDialog owner;

    CodeKeyListener(CodeEntryDialog owner) {this.owner = owner;}

    public boolean onKey(View v, int keyCode, KeyEvent event){
        boolean consumed = false;
        if((KeyEvent.KEYCODE_ENTER == keyCode) && (KeyEvent.ACTION_UP == event.getAction())){
            String filter = owner.codeField.getText().toString();

            if(!filter.equals("")){
                consumed = true;

                owner.dialog.dismiss();

                owner.bookshelfActivity.setBookshelfFilter(filter);
            }
        }

        return consumed;
    }
}
