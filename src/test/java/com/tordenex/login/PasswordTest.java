/*
 * Walks the forgotten-password flow end to end. An unknown email gets its toast, and a known one
 * makes the stub server issue a recovery code. The link with that code opens the reset screen, and
 * the new password reaches the store. Submitting the same code again must fail, so a code works
 * only once.
 */
package com.tordenex.login;

import static org.junit.Assert.assertEquals;

import com.tordenex.datascheme.DeepLinkTest;

import org.junit.Test;

import stubserver.Store;
import vn.icp.ebook365.R;

public class PasswordTest extends LoginFlowTest {

    @Test
    public void aRecoveryCodeFromTheServerResetsThePasswordOnce() throws Exception {
        Store store = server().store;
        // The test adds a user of its own, so the reset changes no password that other tests log
        // in with.
        store.addUser("forgetful@example.com", "secret1", "ORG1", "student");
        LoginActivity login = openLogin();
        click(login, R.id.txtForgotPassword);
        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class, waitForStartedActivity(ForgotPasswordActivity.class));
        type(forgot, R.id.edt_username, "nobody@example.com");
        click(forgot, R.id.btn_submit);
        waitForToast(forgot, R.string.USERNAME_DOESNT_EXIST);
        type(forgot, R.id.edt_username, "forgetful@example.com");
        click(forgot, R.id.btn_submit);
        waitForToast(forgot, R.string.PASSWORD_RECOVERY_SUCCESSFUL);

        // The mailed link opens the screen in recovery mode with the code (DataSchemeMediator.openPasswordReset).
        String code = store.recoveryCodes.keySet().iterator().next();
        DeepLinkTest.openLink("recoveryCode=" + code);
        ForgotPasswordActivity reset = open(ForgotPasswordActivity.class, waitForStartedActivity(ForgotPasswordActivity.class));
        type(reset, R.id.edt_password, "newsecret");
        type(reset, R.id.edt_confirm_password, "newsecret");
        click(reset, R.id.btn_submit);
        waitForToast(reset, R.string.RESET_PASSWORD_SUCCESSFUL);
        waitForStartedActivity(LoginActivity.class);
        assertEquals("newsecret", store.users.get("forgetful@example.com").getString("password"));
        // Same screen, same spent code: the second submit must be refused.
        click(reset, R.id.btn_submit);
        waitForToast(reset, R.string.RECOVERYCODE_INVALID);
    }
}
