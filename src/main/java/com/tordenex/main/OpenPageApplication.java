/*
 * At process start, calls a_2.a with the fontName string and the fontPath attribute, then
 * registers a NetworkChangeReceiver on the application context for connectivity-change broadcasts.
 */
package com.tordenex.main;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.taldatra.util.NetworkChangeReceiver;

import vn.icp.ebook365.R;

public class OpenPageApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        a.a.a.a.a_2.a(getString(R.string.fontName), R.attr.fontPath);
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }
}
