/*
 * Runnable that, when run, passes the bookId it was built with to showToast on the mediator's
 * activity.
 */
package com.tordenex.bookshelf.action;

class ReloadRunnable implements Runnable {

    final BookshelfViewMediator presenter ;
    final String bookId;



    ReloadRunnable(BookshelfViewMediator presenter, String bookId){
        this.presenter = presenter;
        this.bookId=bookId;
    }


    public void run() {

        presenter.activity.showToast(bookId);

    }
}
