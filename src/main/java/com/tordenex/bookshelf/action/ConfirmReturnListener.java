/*
 * On confirmation, fetches the book by its stored id from the mediator's library proxy. It passes
 * the book to addDownload unless the book's download status is already 1. The id is fixed when the
 * listener is built, so each listener serves one book.
 */
package com.tordenex.bookshelf.action;

import android.content.DialogInterface;

import com.tordenex.bookshelf.model.Book;

class ConfirmReturnListener implements DialogInterface.OnClickListener{

    final BookshelfViewMediator presenter ;
    final String bookId;

    ConfirmReturnListener(BookshelfViewMediator presenter, String bookId){
        this.presenter = presenter;
        this.bookId = bookId;
    }



    public void onClick(DialogInterface dialog, int id) {
    	Book book = presenter.libraryProxy.findBookById(bookId);
        if (book.getDownloadStatus()!=1)
        {
        	presenter.downloadProxy.addDownload(book);
        }
    }
}
