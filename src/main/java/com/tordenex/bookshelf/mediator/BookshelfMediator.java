package com.tordenex.bookshelf.mediator;

import android.app.Activity;

import com.tordenex.bookshelf.action.BookshelfView;
import com.tordenex.bookshelf.action.BookshelfViewMediator;
import com.tordenex.main.MediatorHost;

import org.a.a.a.b.e;

public class BookshelfMediator extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2
{
    @Override
    public void a(String mediatorName)
    {
        this.e_3 = mediatorName;

    }

    /**
     * The event source must be both an Activity and a MediatorHost. An existing
     * "BookshelfViewMediator" is reused when found (and pointed at that activity); otherwise a
     * new one is built from that activity.
     */
    @Override
    public void a(e event) {

        org.a.a.a.c.b.a_2 facade = S();

        BookshelfView mediator = null;
        if (facade.i("BookshelfViewMediator"))
        {
            mediator = (BookshelfView) facade.j("BookshelfViewMediator");
            ((BookshelfViewMediator) mediator).a("BookshelfViewMediator", event.b());
            mediator.a();

        } else
        {

            mediator = new BookshelfViewMediator((Activity)event.b());

            facade.a(mediator);
        }

        // hand the mediator to the activity that sent the event
        ((MediatorHost) event.b()).attachMediator(mediator);




    }


}
