/*
 * Neutral-button handler for alert dialogs: any click cancels the dialog, whatever button index
 * arrives in which.
 */
package com.tordenex.login.view;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnClickListener {
    final LoginViewMediator mediator;

    DialogCancelListener(LoginViewMediator mediator) {
        super();
        this.mediator = mediator;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
