/*
 * Turns the launching intent's data URI into a JSONObject of query parameters plus deviceId and
 * tablet, hands it to a DataSchemeMediator, and decides what the link should do. a(e) parses the
 * URI, reuses or creates the mediator, and then either routes at once when an ApplicationMediator
 * exists or first sends INITIALIZE_APP. A null or empty URI shows a toast and finishes the
 * activity.
 */
package com.tordenex.datascheme.command;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.taldatra.util.AppUtils;
import com.tordenex.datascheme.mediator.DataSchemeMediator;
import com.tordenex.main.bookshelf.User;
import com.tordenex.main.bookshelf.UserProxy;
import com.tordenex.main.mediator.ApplicationMediator;

import org.a.a.a.b.e;
import org.json.JSONException;
import org.json.JSONObject;

import vn.icp.ebook365.R;

public class DataSchemeCommand extends org.a.a.a.c.a.a_2 implements org.a.a.a.b.a_2 {

    private void forwardRecoveryCode(Activity activity, String recoveryCode) {
        try {
            DataSchemeMediator mediator = (DataSchemeMediator) S().j("DataSchemeMediator");
            mediator.openPasswordReset(recoveryCode);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "Invalid URL Scheme for Reset password", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Keys are tested in a fixed order and the first match wins. With a user whose id is set, the
     * order is: userId with a logged-out user leads to device login; a userId equal to the user's
     * id, ignoring case, opens the bookshelf; then recoveryCode; then activateSuccess. Anything
     * else opens the bookshelf, including a userId for a different user. Without such a user, the
     * same keys lead to device login, password reset or the activation result, and a link with
     * none of them sends LAUNCH_LOGIN.
     */
    private void routeRequest(Activity activity, JSONObject json) throws JSONException {
        UserProxy userProxy = (UserProxy) S().k(
                "USER_PROXY");
        User user = userProxy.getUser();
        Log.d("DataScheme", "Model:" + user);
        boolean loggedIn = user != null && user.getId() != null;
        if (loggedIn) {
            try {
                if (json.has("userId") && !user.getLoggedIn()) {
                    userProxy.loginWithDevice(json, activity);
                } else if (json.has("userId") && user.getId().equalsIgnoreCase(json.getString("userId"))) {
                    openBook(activity, json);
                } else if (json.has("recoveryCode")) {
                    forwardRecoveryCode(activity, json.getString("recoveryCode"));
                } else if (json.has("activateSuccess")) {
                    DataSchemeMediator mediator = (DataSchemeMediator) S().j("DataSchemeMediator");
                    mediator.showActivationResult(json, user.getLoggedIn());
                } else {
                    openBook(activity, json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            if (json.has("userId")) {
                userProxy.loginWithDevice(json, activity);
            } else if (json.has("recoveryCode")) {
                forwardRecoveryCode(activity, json.getString("recoveryCode"));
            } else if (json.has("activateSuccess")) {
                DataSchemeMediator mediator = (DataSchemeMediator) S().j("DataSchemeMediator");
                mediator.showActivationResult(json, false);
            } else {
                S().a("LAUNCH_LOGIN", null);
            }
        }
    }

    private void openBook(Activity activity, JSONObject json) {
        DataSchemeMediator mediator = (DataSchemeMediator) S().j("DataSchemeMediator");
        mediator.openBookshelf(json);
    }

    private boolean isNonEmpty(final String string) {
        return !string.toString().equals("");
    }

    private JSONObject parseQuery(final String query) {
        String str = query.substring(query.indexOf("?") + 1);
        String[] parms = str.split("&");
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < parms.length; i++) {
                String[] kvPair = parms[i].split("=", 2);
                String value = "";
                if (kvPair.length > 1) {
                    value = Uri.decode(kvPair[1]);
                }
                json.put(kvPair[0], value);
            }
        } catch (Exception e) {
            // a malformed parameter ends parsing; what was read so far is kept
        }
        return json;
    }

    private void forwardToMediator(Activity activity, JSONObject json) {
        org.a.a.a.c.b.a_2 facade = S();
        // An existing DataSchemeMediator gets the new parameters through setParams before a() is
        // called on it, so this link's data replaces the earlier link's. Otherwise a new mediator
        // is built with the activity and the parameters.
        if (facade.i("DataSchemeMediator")) {
            DataSchemeMediator mediator = (DataSchemeMediator) facade
                    .j("DataSchemeMediator");
            mediator.setParams(json);
            mediator.a();
        } else {
            facade.a(new DataSchemeMediator(activity, json));
        }
    }

    @Override
    public void a(final String key) {
        e_3 = key;
    }

    @Override
    public void a(final e notification) {
        org.a.a.a.c.b.a_2 facade = S();
        Activity activity = (Activity) notification.b();
        Uri data = activity.getIntent().getData();
        Log.d("DataScheme", "initialize Data Scheeme command");
        if (data != null && isNonEmpty(data.toString())) {
            JSONObject json = parseQuery(data.toString());
            String androidId = AppUtils.getInstance().getAndroidId(activity);
            boolean isTablet = activity.getResources().getBoolean(R.bool.isTablet);
            try {
                // These are put after parsing, so they overwrite any query parameters with the
                // same names.
                json.put("deviceId", androidId);
                json.put("tablet", isTablet);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            forwardToMediator(activity, json);
            // When an ApplicationMediator is present, routing happens at once. Otherwise
            // INITIALIZE_APP is sent with the activity before that mediator is fetched, and no
            // routing is done here.
            if (facade.i("ApplicationMediator")) {
                Log.d("DataScheme", "isMediatorRegisterd");
                ((ApplicationMediator) facade.j("ApplicationMediator")).setListening(false);
                try {
                    routeRequest(activity, json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                facade.a("INITIALIZE_APP", activity);
                ((ApplicationMediator) facade.j("ApplicationMediator")).setListening(false);
            }
        } else {
            Toast.makeText(activity, "Invalid operation.", Toast.LENGTH_LONG)
                    .show();
            activity.finish();
        }
    }
}
