/*
 * On confirmation, looks the book up by its stored id in the mediator's library proxy and, when
 * found, passes it to the download proxy's completeDownload. An id that no longer matches a book
 * makes the click do nothing.
 */
package com.tordenex.bookshelf.action;

import android.content.DialogInterface;

import com.tordenex.bookshelf.model.Book;

class ConfirmDeleteListener implements DialogInterface.OnClickListener{

    final BookshelfViewMediator presenter ;
    final String bookId;

    ConfirmDeleteListener(BookshelfViewMediator presenter, String bookId){
        this.presenter = presenter;
        this.bookId = bookId;
    }



    public void onClick(DialogInterface dialog, int id) {
    	Book book = presenter.libraryProxy.findBookById(bookId);
        if (book==null)
        {
          	return;
        }
    	presenter.downloadProxy.completeDownload(book);
    }
}
