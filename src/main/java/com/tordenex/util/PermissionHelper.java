package com.tordenex.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks and requests a set of runtime permissions for an activity. The answer arrives in the
 * activity's onRequestPermissionsResult under requestCode. Before Android 6 permissions are granted
 * at install time, so they always count as held.
 */
public class PermissionHelper {
    private final Activity activity;
    private final String[] permissions;
    private final int requestCode;
    private final String rationale;

    public PermissionHelper(Activity activity, String[] permissions, int requestCode, String rationale) {
        this.activity = activity;
        this.permissions = permissions;
        this.requestCode = requestCode;
        this.rationale = rationale;
    }

    /** True when every permission is granted. */
    public boolean hasPermission() {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions. When the system says an explanation is due (the user refused
     * before), the rationale is shown first and the request follows its OK button.
     */
    public void requestWithRationale() {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        boolean explain = false;
        for (String permission : permissions) {
            if (activity.shouldShowRequestPermissionRationale(permission)) {
                explain = true;
            }
        }
        if (explain && rationale != null && !rationale.equals("")) {
            new AlertDialog.Builder(activity).setMessage(rationale)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request();
                        }
                    }).show();
        } else {
            request();
        }
    }

    private void request() {
        activity.requestPermissions(permissions, requestCode);
    }
}
