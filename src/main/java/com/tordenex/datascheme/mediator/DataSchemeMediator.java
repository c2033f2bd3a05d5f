/*
 * Carries one link's parameters and its activity through the login and bookshelf flow. a(e) reacts
 * to login-state, bookshelf and login notifications, and DataSchemeCommand also calls the public
 * methods directly. openBookshelf and launchLogin both end in close(), which finishes the activity
 * and sets the ApplicationMediator listening again. openPasswordReset instead turns off handling
 * of later LOGIN_STATE_FETCHED notifications.
 */
package com.tordenex.datascheme.mediator;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.tordenex.bookshelf.BookshelfActivity;
import com.tordenex.download2.BookDownloader;
import com.tordenex.errorhandler.ExceptionHandler;
import com.tordenex.login.ForgotPasswordActivity;
import com.tordenex.login.LoginActivity;
import com.tordenex.login.mediator.LoginMediator;
import com.tordenex.main.bookshelf.BookshelfManager;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.mediator.ApplicationMediator;
import com.tordenex.reader.mediator.ReaderViewMediator;
import com.tordenex.upload.AnnotationUploader;

import org.a.a.a.b.e;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class DataSchemeMediator extends org.a.a.a.c.c.a_2 {
    private UserProxy userProxy;
    private BookshelfManager libraryProxy;
    private BookDownloader downloadProxy;
    private AnnotationUploader uploadProxy;
    private Activity activity;
    /**
     * Replaced by setParams when a later link reuses this mediator; the notification handlers read
     * these stored values.
     */
    private JSONObject params;
    /**
     * Cleared only by openPasswordReset; while it is false, LOGIN_STATE_FETCHED is ignored.
     */
    private boolean enabled = true;

    public DataSchemeMediator(Activity activity, JSONObject params) {
        super("DataSchemeMediator", activity);
        this.params = params;
        this.activity = activity;
    }

    /**
     * For each of LIBRARY_PROXY, DOWNLOAD_PROXY and UPLOAD_PROXY, a new instance is created and
     * passed to a() when h(name) is false; otherwise the one from k(name) is used. The
     * secured-enrichment refresh flag is set only on a newly created BookshelfManager.
     * LoginMediator is passed only when e("INITIALIZE_LOGIN") is false, while the ExceptionHandler
     * is passed on every call.
     */
    private void initializeProxies() {
        org.a.a.a.c.b.a_2 facade = S();
        if (!facade.h("LIBRARY_PROXY")) {
            libraryProxy = new BookshelfManager("LIBRARY_PROXY");
            libraryProxy.setRefreshEnrichments(activity.getResources().getBoolean(R.bool.showSecuredEnrichment));
            S().a(libraryProxy);
        } else {
            libraryProxy = (BookshelfManager) facade.k("LIBRARY_PROXY");
        }

        if (!facade.h("DOWNLOAD_PROXY")) {
            downloadProxy = new BookDownloader("DOWNLOAD_PROXY");
            S().a(downloadProxy);
        } else {
            downloadProxy = (BookDownloader) facade.k("DOWNLOAD_PROXY");
        }
        if (!facade.h("UPLOAD_PROXY")) {
            uploadProxy = new AnnotationUploader("UPLOAD_PROXY");
            facade.a(uploadProxy);
        } else {
            uploadProxy = (AnnotationUploader) facade.k("UPLOAD_PROXY");
        }

        if (!facade.e("INITIALIZE_LOGIN")) {
            facade.a("INITIALIZE_LOGIN",
                    new LoginMediator());
        }
        facade.a("INITIALIZE_EXCEPTION_HANLDER", new ExceptionHandler());
        S().a(libraryProxy);
        S().a(downloadProxy);
    }

    private void setEnabled(boolean enable) {
        enabled = enable;
    }

    @Override
    public void a(e notification) {
        if (notification.a().equals("LOGIN_STATE_FETCHED")) {
            if (enabled)
                onLoginStateFetched((Boolean) notification.b());
        }
        else if (notification.a().equals("LAUNCH_LOGIN")) {
            launchLogin();
        } else if (notification.a().equals("BOOKSHELF_DATA_FETCHED")) {
            libraryProxy = (BookshelfManager) S().k("LIBRARY_PROXY");
            openBookshelf(this.params);
        } else if (notification.a().equals("SHOW_READER_WITH_PARAMS")) {
            libraryProxy = (BookshelfManager) S().k("LIBRARY_PROXY");
            openBookshelf(this.params);
        } else if (notification.a().equals("LOGIN_FAILED")) {
            launchLogin();
        }
    }

    public void setParams(JSONObject params) {
        this.params = params;
    }


    /**
     * JSONObject.getBoolean also accepts the strings true and false, which is what the query
     * parser stores. Failure gives sighupFailed whether or not the user is logged in. Success
     * gives accountActivated when logged out, where login opens, and registrationSuccessfulScheme
     * when logged in, where the bookshelf opens. A missing or unreadable value throws
     * JSONException, so neither navigation nor a toast happens.
     */
    public void showActivationResult(JSONObject json, Boolean loggedIn) {
        try {
            Boolean isSuccess = json.getBoolean("activateSuccess");
            String msg = "";
            if (isSuccess) {
                msg = activity.getResources().getString(R.string.accountActivated);
            } else {
                msg = activity.getResources().getString(R.string.sighupFailed);
            }
            if (!loggedIn) {
                launchLogin();
            } else {
                openBookshelf(json);
                if (isSuccess) {
                    msg = activity.getResources().getString(R.string.registrationSuccessfulScheme);
                }
            }
            Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity is finished first, then this mediator's name is passed to f(), and only then is
     * ApplicationMediator set listening again. That mediator is fetched without a check, so it
     * must be present.
     */
    public void close() {
        org.a.a.a.c.b.a_2 facade = S();
        activity.finish();
        facade.f("DataSchemeMediator");
        ApplicationMediator applicationMediator = (ApplicationMediator) facade.j("ApplicationMediator");
        applicationMediator.setListening(true);
    }

    private void ensureUserProxy() {
        // A new UserProxy gets its alternative-service flag from resources after it is passed to
        // a(); an existing one is reused as is.
        if (!S().h("USER_PROXY")) {
            Boolean useAltServiceUrl = (activity).getResources().getBoolean(R.bool.useAltServiceURL);
            userProxy = new UserProxy("USER_PROXY");
            S().a(userProxy);
            userProxy.setAltServiceEnabled(useAltServiceUrl);
        } else {
            userProxy = (UserProxy) S().k("USER_PROXY");
        }
    }

    /**
     * Disables LOGIN_STATE_FETCHED handling and marks the user logged out before
     * ForgotPasswordActivity opens. NEW_TASK with CLEAR_TASK makes that activity the root of a
     * fresh task and clears the activities already in it. Unlike openBookshelf and launchLogin,
     * this does not call close().
     */
    public void openPasswordReset(String recoveryCode) {
        setEnabled(false);
        ensureUserProxy();
        userProxy.onLoginStateChanged(false);
        Intent intent = new Intent(activity, ForgotPasswordActivity.class);
        intent.putExtra("resetPassword", true);
        intent.putExtra("recoveryCode", recoveryCode);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    public void openBookshelf(JSONObject json) {
        String isbn = "";
        try {
            if (json.has("isbn")) {
                isbn = json.getString("isbn");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Slashes are stripped from the ISBN, so 12/34/5 becomes 12345. Without an isbn key, the
        // extra is an empty string.
        String isbnTruncated = isbn.replace("/", "");

        org.a.a.a.c.b.a_2 facade = S();
        if (facade.i("ReaderViewMediator")) {
            ReaderViewMediator mediator = (ReaderViewMediator) facade.j("ReaderViewMediator");
            mediator.openSettings();
        }
        boolean isLoginIsRegistered = facade
                .i("LoginViewMediator");
        if (isLoginIsRegistered) {
            facade.f("LoginViewMediator");
        }

        // If a bookshelf view mediator exists, only USER_PROXY receives the link JSON and no
        // activity starts. Otherwise BookshelfActivity starts with the isbn extra, and
        // loadedFromDataScheme is set when no bookshelf mediator is registered.
        if (facade.i("BookshelfViewMediator")) {
            UserProxy proxy = (UserProxy) facade.k("USER_PROXY");
            proxy.setUserJson(json);
        } else {
            Intent intent = new Intent(activity, BookshelfActivity.class);
            boolean isBookshelfRegisterd = S().i("BookshelfViewMediator");
            if (isBookshelfRegisterd) {
                intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            }

            if (S().i("ApplicationMediator")) {
                ApplicationMediator applicationMediator = (ApplicationMediator) S().j("ApplicationMediator");
                applicationMediator.setListening(false);
            }
            if (!isBookshelfRegisterd) {
                intent.putExtra("loadedFromDataScheme", true);
            }
            intent.putExtra("isbn", isbnTruncated);
            activity.startActivity(intent);
        }
        close();

    }

    /**
     * When logged in, USER_PROXY is read directly, and a different userId only shows a warning
     * without stopping the flow. recoveryCode then takes precedence over activateSuccess, and with
     * neither key the user's books are loaded. When logged out, a user proxy is ensured, and
     * userId leads to device login ahead of recoveryCode and activateSuccess, with login as the
     * fallback. Any exception, including a JSONException from getString, is only printed.
     */
    private void onLoginStateFetched(Boolean isLoggedIn) {
        try {
            if (isLoggedIn) {
                userProxy = (UserProxy) S().k(
                        "USER_PROXY");
                checkUserMismatch();
                initializeProxies();
                if (this.params.has("recoveryCode")) {
                    openPasswordReset(this.params.getString("recoveryCode"));
                } else if (this.params.has("activateSuccess")) {
                    showActivationResult(this.params, true);
                } else {
                    libraryProxy.loadUserBooks();
                }
            } else {
                ensureUserProxy();
                initializeProxies();
                if (this.params.has("userId")) {
                    userProxy.loginWithDevice(this.params, activity);
                } else if (this.params.has("recoveryCode")) {
                    openPasswordReset(this.params.getString("recoveryCode"));
                } else if (this.params.has("activateSuccess")) {
                    showActivationResult(this.params, false);
                } else {
                    launchLogin();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkUserMismatch() {
        try {
            // The comparison ignores case, so userId ABC matches a stored abc.
            if (this.params.has("userId")
                    && !userProxy.getUser().getId()
                    .equalsIgnoreCase(this.params.getString("userId"))) {
                Toast.makeText(activity, "Login with different user. Please logout",
                        Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void launchLogin() {
        Intent intent = new Intent(this.activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK puts LoginActivity at the root of a new task before close()
        // finishes this activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);
        this.activity.startActivity(intent);
        close();
    }

    @Override
    public String[] f() {
        // a(e) compares notification.a() against these names.
        return new String[]{"LOGIN_STATE_FETCHED",
                "BOOKSHELF_DATA_FETCHED",
                "USER_LOGGED_OUT_DATA_SCHEME",
                "LAUNCH_LOGIN",
                "SHOW_READER_WITH_PARAMS",
                "LOGIN_FAILED"};
    }
}
