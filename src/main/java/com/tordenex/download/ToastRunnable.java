/*
 * Runnable posted to the UI thread by AssetDownloader.showToast. It shows its message as a long
 * Toast using the downloader's context.
 */
package com.tordenex.download;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    final AssetDownloader downloader;

    final String message;


    ToastRunnable(AssetDownloader assetDownloader, String str) {
        downloader = assetDownloader;

        message = str;
    }

    @Override
    public void run() {
        Toast.makeText(downloader.context, message, 1).show();

    }
}
