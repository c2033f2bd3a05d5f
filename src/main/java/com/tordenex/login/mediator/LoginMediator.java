/*
 * Handles a notification whose payload must be both an Activity and a MediatorHost. It reuses the
 * view found under "LoginViewMediator" or builds a new one for that activity and passes it to
 * facade.a. It then attaches the view to the host.
 */
package com.tordenex.login.mediator;

import android.app.Activity;

import com.tordenex.login.view.LoginView;
import com.tordenex.login.view.LoginViewMediator;
import com.tordenex.main.MediatorHost;

import org.a.a.a.b.e;

public class LoginMediator extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2 {

    public LoginMediator() {
        super();
    }

    @Override
    public void a(String name) {
        this.e_3 = name;
    }

    @Override
    public void a(e notification) {
        org.a.a.a.c.b.a_2 facade = this.S();
        LoginView loginView;
        // This key matches the name LoginViewMediator passes to its super constructor, so a built
        // instance is found here on later notifications.
        if (facade.i("LoginViewMediator")) {
            loginView = (LoginView) facade.j("LoginViewMediator");
            loginView.a();
        } else {
            Activity activityObj = (Activity) notification.b();
            loginView = new LoginViewMediator(activityObj);
            facade.a(loginView);
        }

        ((MediatorHost) notification.b()).attachMediator(loginView);
    }
}
