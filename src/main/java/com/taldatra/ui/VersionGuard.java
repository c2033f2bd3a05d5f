package com.taldatra.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import vn.icp.ebook365.R;

/**
 * Shared helper of the current screen: shows and hides the wait (progress) dialog, and enforces
 * the server's "application version not supported" answer. Once that answer has come, every
 * screen that checks in (check(Activity)) shows the NEED_APP_UPGRADE dialog, whose button
 * finishes the screen; the state lasts for the life of the process.
 */
public class VersionGuard {

    private static VersionGuard instance;
    private static boolean versionNotSupported = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Activity activity;
    private volatile ProgressDialog progressDialog;
    private AlertDialog upgradeDialog;

    private VersionGuard() {
    }

    /** The shared guard, or null before any screen has set it up. */
    public static VersionGuard getInstance() {
        return instance;
    }

    /** Creates the guard if needed and makes the given activity its screen. */
    public static synchronized VersionGuard initialize(Activity activity) {
        if (instance == null) {
            instance = new VersionGuard();
        }
        instance.setActivity(activity);
        return instance;
    }

    public static VersionGuard init(Activity activity) {
        return initialize(activity);
    }

    /**
     * Called by screens when they start or resume: binds the guard to the screen and, when the
     * server has reported this version unsupported, shows the upgrade dialog on it.
     */
    public static void check(Activity activity) {
        VersionGuard guard = initialize(activity);
        if (versionNotSupported) {
            guard.showUpgradeDialog();
        }
    }

    private void setActivity(final Activity newActivity) {
        if (newActivity == activity) {
            return;
        }
        // Dialogs belong to the window of the previous screen.
        final ProgressDialog oldProgress = progressDialog;
        final AlertDialog oldUpgrade = upgradeDialog;
        progressDialog = null;
        upgradeDialog = null;
        activity = newActivity;
        runOnMain(new Runnable() {
            public void run() {
                dismissQuietly(oldProgress);
                dismissQuietly(oldUpgrade);
            }
        });
    }

    // ------------------------------------------------------------------ progress

    /**
     * Shows the wait dialog with the given text; a non-empty title is shown above it. A dialog
     * already showing is updated instead of stacking a second one.
     */
    public void showProgress(final String message, final String title, final boolean cancelable) {
        runOnMain(new Runnable() {
            public void run() {
                Activity current = activity;
                if (current == null || current.isFinishing()) {
                    return;
                }
                try {
                    if (progressDialog == null || !progressDialog.isShowing()) {
                        progressDialog = new ProgressDialog(current);
                        progressDialog.setIndeterminate(true);
                    }
                    progressDialog.setMessage(message == null ? "" : message);
                    if (title != null && title.length() > 0) {
                        progressDialog.setTitle(title);
                    }
                    progressDialog.setCancelable(cancelable);
                    if (!progressDialog.isShowing()) {
                        progressDialog.show();
                    }
                } catch (Exception e) {
                    Log.e("VersionGuard", "cannot show progress: " + e);
                }
            }
        });
    }

    /** The same wait dialog, used for sync progress. */
    public void showMessage(String message, String title, boolean cancelable) {
        showProgress(message, title, cancelable);
    }

    /** Closes the wait dialog if it is showing. */
    public void hideProgress() {
        runOnMain(new Runnable() {
            public void run() {
                final ProgressDialog dialog = progressDialog;
                progressDialog = null;
                dismissQuietly(dialog);
            }
        });
    }

    public void hide() {
        hideProgress();
    }

    public void dismiss() {
        hideProgress();
    }

    public void dismissProgress() {
        hideProgress();
    }

    /** Ends the wait dialog (after a sync or when the reader toolbar is toggled). */
    public void check() {
        hideProgress();
    }

    /** The screen is going to the background: its wait dialog is closed. */
    public void pause() {
        hideProgress();
    }

    // ------------------------------------------------------------------ version

    /**
     * Shows the upgrade dialog when the server has reported this version unsupported. Returns
     * whether the version is still accepted.
     */
    public boolean checkVersion() {
        if (versionNotSupported) {
            showUpgradeDialog();
            return false;
        }
        return true;
    }

    /**
     * The server answered that this app version is no longer supported: the wait dialog closes
     * and the upgrade dialog is shown; from now on every screen that checks in shows it too.
     */
    public void handleVersionNotSupported() {
        versionNotSupported = true;
        hideProgress();
        showUpgradeDialog();
    }

    private void showUpgradeDialog() {
        runOnMain(new Runnable() {
            public void run() {
                final Activity current = activity;
                if (current == null || current.isFinishing()) {
                    return;
                }
                if (upgradeDialog != null && upgradeDialog.isShowing()) {
                    return;
                }
                try {
                    upgradeDialog = new AlertDialog.Builder(current)
                            .setMessage(current.getString(R.string.NEED_APP_UPGRADE))
                            .setCancelable(false)
                            .setPositiveButton(current.getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            current.finish();
                                        }
                                    })
                            .show();
                } catch (Exception e) {
                    Log.e("VersionGuard", "cannot show upgrade dialog: " + e);
                    current.finish();
                }
            }
        });
    }

    // ------------------------------------------------------------------ helpers

    private void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    private static void dismissQuietly(DialogInterface dialog) {
        if (dialog == null) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (Exception e) {
            // the window of the dialog is already gone
        }
    }
}
