package com.tordenex.main.command;

import android.app.Activity;

import com.tordenex.main.mediator.ApplicationMediator;

import org.a.a.a.b.e;

/**
 * The "INITIALIZE_APP" command, sent with the starting Activity as its body. The first run
 * registers an ApplicationMediator for that activity, whose registration checks the login state
 * and opens the bookshelf or the login screen. Later runs reuse the registered mediator: it is
 * pointed at the new activity and refreshed through a(), which checks the login state again.
 */
public class MediatorRouter extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2 {

    @Override
    public void a(String key) {
        this.e_3 = key;
    }

    /**
     * notification.b() must be an Activity, or the cast throws.
     */
    @Override
    public void a(e notification) {
        org.a.a.a.c.b.a_2 facade = S();
        Activity activity = (Activity) notification.b();
        ApplicationMediator applicationMediator;
        if (facade.i("ApplicationMediator")) {
            applicationMediator = (ApplicationMediator) facade.j("ApplicationMediator");
            applicationMediator.setActivity(activity);
            applicationMediator.a();
        } else {
            applicationMediator = new ApplicationMediator(activity);
            facade.a(applicationMediator);
        }
    }
}
