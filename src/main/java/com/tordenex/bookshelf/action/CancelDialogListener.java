/*
 * Dialog button listener that cancels its dialog whichever button was pressed. Cancelling rather
 * than dismissing means any cancel listener set on that dialog runs too.
 */
package com.tordenex.bookshelf.action;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener{

    final BookshelfViewMediator presenter ;


    CancelDialogListener(BookshelfViewMediator presenter){
        this.presenter = presenter;
    }


    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();


    }
}
