package com.tordenex.login.view;

import android.app.Activity;

import com.tordenex.main.bookshelf.User;

import org.json.JSONObject;

/**
 * Implemented by LoginViewMediator. Its methods need the Activity from construction or setActivity
 * before use.
 */
public interface LoginView extends org.a.a.a.b.d {

    /**
     * Called when login action is performed
     */
    public void login(User user);

    /**
     * Sends the sign-up data held in the given json object
     */
    public void loginWithJson(JSONObject obj);

    /**
     * set activity object as activity
     */
    public void setActivity(Activity activity);
}
