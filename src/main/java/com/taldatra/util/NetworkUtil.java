/*
 * Classifies the active network as Wi-Fi, mobile or none, and maps that class to a localized
 * message from string resources.
 */
package com.taldatra.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import vn.icp.ebook365.R;

public class NetworkUtil {

    /**
     * Codes returned by getNetworkType; they are separate from ConnectivityManager's own type
     * values.
     */
    public static int TYPE_WIFI = 1;
    public static int TYPE_MOBILE = 2;
    public static int TYPE_NONE = 0;

    public static int getNetworkType(Context context) {
        int status = TYPE_NONE;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or any type other than Wi-Fi and mobile such as Ethernet, reports
        // TYPE_NONE.
        if (null != networkInfo) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                status = TYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                status = TYPE_MOBILE;
            }
        }
        return status;
    }

    public static int getConnectivityStatus(Context context) {
        return getNetworkType(context);
    }

    public static String getNetworkStatusMessage(Context context) {
        int connectivityStatus = getNetworkType(context);
        // Stays null only if the returned type matches none of the three constants.
        String status = null;
        if (connectivityStatus == TYPE_WIFI)
            status = context.getString(R.string.WIFI_ENABLED);
        else if (connectivityStatus == TYPE_MOBILE)
            status = context.getString(R.string.MOBILE_DATA_ENABLED);
        else if (connectivityStatus == TYPE_NONE)
            status = context.getString(R.string.NOT_CONNECTED_TO_INTERNET);

        return status;

    }

}
