package com.taldatra.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.tordenex.main.facade.AppFacade;

/**
 * Receives connectivity broadcasts and passes them on to the app as NETWORK_CONNECTIVITY_CHANGE,
 * with the current connectivity (Boolean) as the body. Also answers whether the device is online.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Boolean connected = Boolean.valueOf(isConnected(context));
        Log.d("NetworkChangeReceiver", "connectivity changed, connected=" + connected);
        AppFacade facade = AppFacade.getInstance();
        if (facade != null) {
            facade.notifyEvent("NETWORK_CONNECTIVITY_CHANGE", connected);
        }
    }

    /** True when the active network is connected. */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Same test as isConnected; used before a login request. */
    public static boolean isNetworkAvailable(Context context) {
        return isConnected(context);
    }

    /** Same test as isConnected; used by the reader. */
    public static boolean isOnline(Context context) {
        return isConnected(context);
    }
}
