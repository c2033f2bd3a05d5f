/*
 * Click handler that finishes the mediator's current activity when it is a SignUpActivity and
 * otherwise does nothing; the activity is read at click time, not at construction.
 */
package com.tordenex.login.view;

import android.view.View;

import com.tordenex.login.SignUpActivity;

class SignUpCloseListener implements View.OnClickListener {
    final LoginViewMediator mediator;

    SignUpCloseListener(LoginViewMediator mediator) {
        super();
        this.mediator = mediator;
    }

    @Override
    public void onClick(View v) {
        if (mediator.activity instanceof SignUpActivity)
            ((SignUpActivity) mediator.activity).finish();
    }
}
