/*
 * Drives the login, sign-up, password-recovery and reset screens from one object bound to the
 * current activity. login validates input, encrypts the password when configured and hands the
 * credentials to UserProxy, while loginWithJson sends sign-up data the same way; both first show a
 * blocking progress dialog. Results arrive as named notifications in a(e), which hides that dialog
 * and turns each name or error code into a toast, alert, dialog or screen change. The activity
 * field must be set, through a(String, Object) or setActivity, before any of this runs, and a()
 * must run before LOGIN_FAILED is handled.
 */
package com.tordenex.login.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.taldatra.ui.VersionGuard;
import com.taldatra.util.AppUtils;
import com.taldatra.util.NetworkChangeReceiver;
import com.taldatra.util.RsaEncryptor;
import com.tordenex.login.ForgotPasswordActivity;
import com.tordenex.login.LoginActivity;
import com.tordenex.login.SignUpActivity;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.mediator.ApplicationMediator;

import org.a.a.a.b.e;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class LoginViewMediator extends org.a.a.a.c.c.a_2 implements LoginView {

    /**
     * Package-private so SignUpCloseListener can read it at click time; every string, toast and
     * dialog here is built from it.
     */
    Activity activity;
    private ApplicationMediator applicationMediator;
    /**
     * Stays null until a() runs; the LOGIN_FAILED branch of a(e) calls through it.
     */
    private org.a.a.a.c.b.a_2 facade;
    private UserProxy userProxy;
    /**
     * Single toast reused by updateToast so repeated validation messages replace each other;
     * showToast ignores it and makes a new one each time.
     */
    private Toast toast;

    /**
     * Passes the fixed name "LoginViewMediator", the key LoginMediator uses to look this instance
     * up again.
     */
    public LoginViewMediator(Activity activity) {
        super("LoginViewMediator", activity);
    }

    /**
     * Maps an error code to a message. Codes 1 and 2 get a modal alert closed by its OK button,
     * the other listed codes get a long toast, and any unlisted code, such as 3, shows nothing.
     */
    private void handleErrorCode(int errorCode) {
        switch (errorCode) {
            case 0:
                showToast(activity.getString(R.string.LOGIN_FAILED));
                break;
            case 1:
                showAlert(activity.getString(R.string.logInError), activity.getString(R.string.INVALID_USERNAME_OR_PASSWORD));
                break;
            case 2:
                showAlert(activity.getString(R.string.CONFIRM), activity.getString(R.string.MAX_DEVICES_ALREADY_REGISTERED));
                break;
            case 23:
                showToast(activity.getString(R.string.USERNAME_DOESNT_EXIST));
                break;
            case 29:
                showToast(activity.getString(R.string.SERVER_ERROR));
                break;
            case 30:
                showToast(activity.getString(R.string.MAIL_FAILURE));
                break;
            case 31:
                showToast(activity.getString(R.string.RECOVERYCODE_INVALID));
                break;
            case 32:
                showToast(activity.getString(R.string.UNKNOWN_EXCEPTION_FORGOT_PASSWORD));
                break;
            case 35:
                showToast(activity.getString(R.string.userNameAllreadyExists));
                break;
            case 36:
                showToast(activity.getString(R.string.invalidOrganizationCode));
                break;
            case 51:
                showToast(activity.getString(R.string.TERMS_AND_CONDITION_ERROR));
                break;
        }
    }

    /**
     * The single neutral button cancels the dialog through DialogCancelListener; title and message
     * arrive already resolved from string resources.
     */
    private void showAlert(String title, String message) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(title).setMessage(message)
                .setNeutralButton(activity.getString(R.string.ok), new DialogCancelListener(this)).show();
    }

    private void hideKeyboard() {
        // Only the login screen has its keyboard hidden
        if (activity instanceof LoginActivity) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((LoginActivity) activity).getPasswordWindowToken(), 0);
        }
    }

    /**
     * Replaces the password on the given User in place, so the same object passed on to
     * userProxy.login carries the encrypted value. Encryption runs only when passwordEncryption is
     * not "NONE" and authenticationMode is "2"; any algorithm name with mode "1" leaves the
     * password as typed.
     */
    private void encryptPassword(User userData) {
        String password = userData.getPassword();
        String encryptionAlgorithm = activity.getResources().getString(R.string.passwordEncryption);
        String authenticationMode = activity.getResources().getString(R.string.authenticationMode);
        if (!encryptionAlgorithm.equals("NONE") && authenticationMode.equals("2")) {
            String publicKeyPath = activity.getResources().getString(R.string.publicKeyPath);
            try {
                String encryptedPass = RsaEncryptor.encrypt(password, publicKeyPath, encryptionAlgorithm, "UTF-8", activity);
                userData.setPassword(encryptedPass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Being non-cancelable, the dialog is not closed by back presses or outside taps; its login
     * link runs SignUpCloseListener, which finishes the activity when it is a SignUpActivity.
     */
    private void showLoginSuccessDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setCancelable(false);
        View v = inflateSuccessView();
        TextView loginLink = (TextView) v.findViewById(R.id.login_link);
        String loginTxt = activity.getString(R.string.LOGIN_TEXT);
        loginLink.setOnClickListener(new SignUpCloseListener(this));
        if (loginLink != null) {
            // LOGIN_TEXT is parsed as HTML, so markup in the resource renders as styled text.
            loginLink.setText(Html.fromHtml(loginTxt));
        }
        builder.setView(v);
        AlertDialog loginSuccessDialog = builder.create();
        loginSuccessDialog.show();
    }

    private void showToast(String message) {
        int duration = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(activity, message, duration);
        toast.show();
    }

    /**
     * AppUtils.isTablet picks the layout; both layouts must contain R.id.login_link for
     * showLoginSuccessDialog.
     */
    private View inflateSuccessView() {
        LayoutInflater layoutInflater = activity.getLayoutInflater();
        View v;
        if (AppUtils.isTablet(activity)) {
            v = layoutInflater.inflate(R.layout.login_success_dialog, null);
        } else {
            v = layoutInflater.inflate(R.layout.smartphone_login_success_dialog, null);
        }
        return v;
    }

    /**
     * Stores what S() returns in facade, then hands ApplicationMediator this view's current
     * activity. It therefore has to run before a(e) sees LOGIN_FAILED. LoginMediator calls it
     * again each time it reuses this instance.
     */
    @Override
    public void a() {
        facade = this.S();
        applicationMediator = (ApplicationMediator) facade.j("ApplicationMediator");
        applicationMediator.setActivity(activity);

    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Validates, then starts a login. Empty fields produce a short toast and no network produces
     * an alert. Otherwise a non-cancelable progress dialog is shown, the password is encrypted,
     * and the request goes to userProxy with the organization and device-info flags. Any exception
     * is printed and swallowed.
     */
    @Override
    public void login(User user) {
        // The proxy is fetched on each call rather than kept from registration.
        userProxy = (UserProxy) this.S().k("USER_PROXY");
        try {
            hideKeyboard();
            Boolean shouldEnterOrganizationCode = activity.getResources().getBoolean(R.bool.showOrganization);
            Boolean sendDeviceInfoInLogin = activity.getResources().getBoolean(R.bool.sendDeviceInfoInLogin);

            // && binds tighter than ||, so the organization code counts as missing only when
            // showOrganization is true. For example, name "a", password "b" and an empty code with
            // the flag false go on to the network check.
            if (user.getUserName().equals("") || user.getPassword().equals("") || user.getOrganizationCode().equals("") && shouldEnterOrganizationCode) {
                // Messages follow a priority order: with both code and user name empty and the
                // flag on, only ENTER_ORGANISATION is shown.
                if (user.getOrganizationCode().equals("") && shouldEnterOrganizationCode) {
                    updateToast(activity.getString(R.string.ENTER_ORGANISATION));
                } else if (user.getUserName().equals("")) {
                    updateToast(activity.getString(R.string.ENTER_USERNAME));
                } else if (user.getPassword().equals("")) {
                    updateToast(activity.getString(R.string.ENTER_PASSWORD));
                } else {
                    updateToast(activity.getString(R.string.PLEASE_PROVIDE_ALL_INPUTS));
                }
            } else {
                // Checked before any progress is shown, so an offline attempt ends at the alert
                // with no request sent.
                boolean hasValidInternetAccess = NetworkChangeReceiver.isNetworkAvailable(activity.getApplicationContext());
                if (hasValidInternetAccess) {
                    String waitDialogMessage = activity.getString(R.string.AUTHENTICATING_LOGIN);
                    // The dialog stays up until a(e) receives any notification, whose first step
                    // hides it.
                    VersionGuard.getInstance().showProgress(waitDialogMessage, "", false);
                    encryptPassword(user);
                    userProxy.login(user, shouldEnterOrganizationCode, sendDeviceInfoInLogin);
                } else {
                    showAlert(activity.getString(R.string.ERROR), activity.getString(R.string.INTERNET_ACCESS_IS_REQUIRED));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void a(String name) {
        this.e_3 = name;
    }

    /**
     * Besides the inherited handling, keeps the second argument as the activity; anything but an
     * Activity makes the cast throw ClassCastException.
     */
    @Override
    public void a(String name, Object anotherActivity) {
        super.a(name, anotherActivity);
        this.activity = (Activity) anotherActivity;
    }

    /**
     * Dispatches on the notification name; each name listed in f() has a branch, and any other
     * name only hides the progress dialog. The error-code branches expect an Integer payload, and
     * a null one fails on unboxing.
     */
    @Override
    public void a(e notification) {
        String notificationName = notification.a();
        // Runs for every notification, so each result closes the wait dialog that login or
        // loginWithJson opened.
        if (VersionGuard.getInstance() != null) {
            VersionGuard.getInstance().hideProgress();
        }
        if (notificationName.equals("LOGIN_FAILED")) {
            try {
                VersionGuard.getInstance().hideProgress();
                // The payload's string form is parsed as an int, so "42" gives 42. A non-numeric
                // payload throws, and the catch shows the generic LOGIN_FAILED toast instead.
                int userId = Integer.parseInt(notification.b().toString());
                facade.a("INITIALIZE_EXCEPTION_HANLDER", userId);
            } catch (Exception e) {
                Log.d("JSLogs", e.getMessage());
                showToast(activity.getString(R.string.LOGIN_FAILED));
            }
        } else if (notificationName.equals("LOGIN_SERVICE_ERROR")) {
            handleErrorCode((Integer) notification.b());
        } else if (notificationName.equals("SIGNUP_FAILED")) {
            showToast(activity.getString(R.string.sighupFailed));
        } else if (notificationName.equals("SIGNUP_SUCCESSFUL")) {
            // A resource flag chooses between the modal success dialog and a long toast followed
            // by clearing the sign-up form.
            boolean showLoginSuccessDialog = activity.getResources().getBoolean(R.bool.showLoginSuccessDialog);
            if (showLoginSuccessDialog) {
                showLoginSuccessDialog();
            } else {
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(activity, activity.getString(R.string.sighupSuccessful), duration);
                toast.show();
                // clearFields exists only on SignUpActivity, so other hosts keep their inputs.
                if (activity instanceof SignUpActivity) {
                    ((SignUpActivity) activity).clearFields();
                }
            }
        } else if (notificationName.equals("PASSWORD_RECOVERY_SUCCESSFUL")) {
            showToast(activity.getResources().getString(R.string.PASSWORD_RECOVERY_SUCCESSFUL));
            // Only ForgotPasswordActivity gets its next screen shown; other hosts get just the
            // toast.
            if (activity instanceof ForgotPasswordActivity) {
                ForgotPasswordActivity forgotPasswordActivity = (ForgotPasswordActivity) activity;
                forgotPasswordActivity.showScreen();
            }

        } else if (notificationName.equals("RESET_PASSWORD_SUCCESSFUL")) {
            v("LAUNCH_LOGIN");
            showToast(activity.getResources().getString(R.string.RESET_PASSWORD_SUCCESSFUL));
        } else if (notificationName.equals("SHOW_PASSWORD_RECOVERY_FAILED_MESSAGE")) {
            int errorCode = (Integer) notification.b();
            handleErrorCode(errorCode);
        } else if (notificationName.equals("SHOW_RESET_PASSWORD_FAILED_MESSAGE")) {
            int errorCode = (Integer) notification.b();
            handleErrorCode(errorCode);
        } else if (notificationName.equals("HANDLE_ERROR_CODES")) {
            int errorCode = (Integer) notification.b();
            handleErrorCode(errorCode);
        }
    }

    /**
     * Starts a sign-up, not a login: the JSON data and the organisationCode resource go to
     * userProxy.signUp behind a non-cancelable progress dialog. If no VersionGuard exists yet, one
     * is created from this activity so showProgress has an instance.
     */
    @Override
    public void loginWithJson(JSONObject obj) {
        userProxy = (UserProxy) this.S().k("USER_PROXY");
        if (VersionGuard.getInstance() == null) {
            VersionGuard.initialize(activity);
        }
        String waitDialogMessage = activity.getString(R.string.AUTHENTICATING_LOGIN);
        boolean cancelable = false;
        VersionGuard.getInstance().showProgress(waitDialogMessage, "", cancelable);

        String organisationCode = activity.getResources().getString(R.string.organisationCode);
        userProxy.signUp(obj, organisationCode);
    }

    /**
     * Reuses the toast field. After the first call only the text changes and the duration stays
     * LENGTH_SHORT, so quick successive messages replace each other instead of queueing.
     */
    public void updateToast(String toastString) {
        try {
            // throws while no toast has been created yet
            toast.getView().isShown();
            toast.setText(toastString);
        } catch (Exception e) {
            toast = Toast.makeText(activity, toastString, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * Names of the nine notifications this view handles; each has a branch in a(e), so the two
     * lists must change together.
     */
    @Override
    public String[] f() {
        return new String[]{"LOGIN_FAILED", "LOGIN_SERVICE_ERROR", "SIGNUP_FAILED", "SIGNUP_SUCCESSFUL", "SHOW_PASSWORD_RECOVERY_FAILED_MESSAGE", "SHOW_RESET_PASSWORD_FAILED_MESSAGE", "PASSWORD_RECOVERY_SUCCESSFUL", "RESET_PASSWORD_SUCCESSFUL", "HANDLE_ERROR_CODES"};
    }

    @Override
    public void g() {
        S().d("INITIALIZE_LOGIN");
    }
}
