/*
 * Cancels its dialog on any button click. Calling cancel rather than dismiss lets a cancel
 * listener on the dialog, if one is set, run as well.
 */
package com.tordenex.bookshelf.action;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener{

    final BookshelfViewMediator presenter ;


    DismissDialogListener(BookshelfViewMediator presenter){
        this.presenter = presenter;
    }


    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();


    }
}
