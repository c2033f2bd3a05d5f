/*
 * Writes the page's JavaScript console output to the debug log and swaps the reader's main content
 * for the page's full-screen custom view and back. Showing stores the callback and view on the
 * activity, adds the view to targetView and hides mainContent. Hiding removes the view, hides
 * targetView, notifies WebView through the stored callback and shows mainContent again.
 */
package com.tordenex.reader;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

public final class ReaderWebChromeClient extends WebChromeClient {
    final ReaderActivity activity;

    public ReaderWebChromeClient(ReaderActivity parent) {
        activity = parent;
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        Log.d("console",
              consoleMessage.message() + " -- From line " + consoleMessage.lineNumber()
              + " of " + consoleMessage.sourceId());
        // Returning true marks the console message as handled.
        return true;
    }

    @Override
    public void onHideCustomView() {
        // Returns early when no custom view is showing, so a repeated hide does not notify the
        // stored callback twice.
        if (activity.customView == null)
            return;

        activity.customView.setVisibility(View.GONE);
        activity.targetView.removeView(activity.customView);
        activity.customView = null;
        activity.targetView.setVisibility(View.GONE);
        activity.customViewCallback.onCustomViewHidden();
        activity.mainContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void onShowCustomView(View view,
                                 int requestedOrientation,
                                 CustomViewCallback callback) {
        super.onShowCustomView(view, requestedOrientation, callback);
        // Forwards to the two-argument form so both entry points share the same setup on the
        // activity.
        onShowCustomView(view, callback);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        activity.customViewCallback = callback;
        activity.targetView.addView(view);
        activity.customView = view;
        activity.mainContent.setVisibility(View.GONE);
        activity.targetView.setVisibility(View.VISIBLE);
        activity.targetView.bringToFront();
    }
}
