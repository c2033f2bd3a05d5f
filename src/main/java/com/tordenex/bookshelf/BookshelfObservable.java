package com.tordenex.bookshelf;

import java.util.Observable;

/**
 * The Observable through which a BookshelfFragment hands its user actions to the activity.
 * setChanged and clearChanged are public so the fragment can mark each event before
 * notifyObservers and reset the flag after it.
 */
class BookshelfObservable extends Observable {
    final BookshelfFragment owner;

    BookshelfObservable(BookshelfFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public synchronized void setChanged() {
        super.setChanged();
    }

    @Override
    public synchronized void clearChanged() {
        super.clearChanged();
    }
}
