package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * The dialog that tells why the microphone is wanted before it is requested for a recording.
 */
class CcMtPermissionUtil {

    static void showDialog(final Activity activity, final DialogInterface.OnClickListener onOk, final DialogInterface.OnClickListener onCancel) {
        // extendFunc may come from the game's thread; the dialog lives on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looked up by name at run time, so the text comes from the app's resources;
                // getIdentifier gives 0 when the string is absent.
                int resId = activity.getResources().getIdentifier("unisdk_ccmt_permission_message", "string", activity.getPackageName());
                // Not cancelable, so the dialog ends only through OK or Cancel, and one of the two
                // listeners runs.
                new AlertDialog.Builder(activity)
                        .setMessage(resId)
                        .setPositiveButton(android.R.string.ok, onOk)
                        .setNegativeButton(android.R.string.cancel, onCancel)
                        .setCancelable(false)
                        .create().show();
            }
        });
    }
}
