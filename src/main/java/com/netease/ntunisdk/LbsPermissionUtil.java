/*
 * Asks for runtime permissions and reports refusals back through the SDK manager. toReqPermission
 * either requests the permissions at once or, when the system says a rationale should be shown and
 * the ENABLE_UNISDK_PERMISSION_UI feature is on, first posts an explanation dialog. The dialog's
 * OK button makes the request and its cancel button runs the OnDenyCallback. showFailureHint
 * checks the current grant state, may toast a hint, and posts a uniSDKPermissionDenied JSON
 * message to extendFuncCall. Both methods take a Handler so that the dialog and the report are
 * created on that handler's thread.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

class LbsPermissionUtil {

    /**
     * Looks up a string resource by name in the app's own package; getIdentifier gives 0 when no
     * such resource exists.
     */
    private static int getStringId(Context context, String str) {
        return context.getResources().getIdentifier(str, "string", context.getPackageName());
    }

    private static String getString(Context context, String key) {
        int resId = getStringId(context, key);
        // A missing resource yields an empty string instead of letting context.getString fail on
        // id 0.
        if (resId <= 0) {
            return "";
        }

        return context.getString(resId);
    }

    static void toReqPermission(final Activity activity, Handler h, final int reqCode, final String[] permissions, final OnDenyCallback callback) {
        // Without a handler nothing is requested and the callback is not run, so callers must pass
        // one.
        if (h == null) {
            return;
        }

        // Becomes true as soon as any one permission should show a rationale. For example, with
        // two permissions where only the second returns true, the dialog path is still taken.
        boolean hide = false;
        for (String permission : permissions) {
            hide = hide || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        // The dialog is built inside the posted runnable so it is created on the handler's thread,
        // and the permission request only happens when OK is tapped.
        if (hide && SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_UI")) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(activity)
                            .setMessage(getStringId(activity, "unisdk_lbs_permission_message"))
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    ActivityCompat.requestPermissions(activity, permissions, reqCode);
                                }
                            })
                            .setNeutralButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // callback may be null, in which case cancel only closes the
                                    // dialog.
                                    if (callback != null) {
                                        callback.onDeny();
                                    }
                                }
                            })
                            .create().show();
                }
            });
        } else {
            // When no rationale is due or the UI feature is off, the request is made straight
            // away, and the result arrives through the activity's permission result callback with
            // reqCode.
            ActivityCompat.requestPermissions(activity, permissions, reqCode);
        }
    }

    static void showFailureHint(final Activity activity, Handler h, final String channel, String... permissions) {
        boolean hide = false;
        if (SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_UI")) {
            for (String perm : permissions) {
                // Because hide starts false and the loop breaks once it is true, each step reduces
                // to "not granted and no rationale". The loop stops at the first permission in
                // that state, which is what Android reports after the user picked don't ask again.
                hide = (hide || ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
                if (hide) {
                    break;
                }
            }
            // The toast runs on the calling thread, unlike the report below, and uses the
            // deny_more text when at least one permission can no longer be prompted for.
            if (hide) {
                Toast.makeText(activity, getString(activity, "unisdk_lbs_permission_deny_more"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, getString(activity, "unisdk_lbs_permission_deny"), Toast.LENGTH_LONG).show();
            }
        }

        // The set drops duplicate names, and its iteration order, which is the order of the JSON
        // arrays, need not match the input.
        final HashSet<String> denySet = new HashSet<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                denySet.add(perm);
            }
        }

        // Without a handler the toast may still show, but no denial report is sent.
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    SdkBase nativeExtSdk = (SdkBase) SdkMgr.getInst();
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.putOpt("methodId", "uniSDKPermissionDenied");
                        JSONArray permissionJson = new JSONArray();
                        JSONArray dontAskJson = new JSONArray();
                        for (String denyPerm : denySet) {
                            permissionJson.put(denyPerm);
                            // The grant state is read again when the runnable runs, so
                            // dontAskAgain reflects that moment. The permissions and dontAskAgain
                            // arrays are filled in the same loop and match index by index.
                            boolean isDeny = ContextCompat.checkSelfPermission(activity, denyPerm) != PackageManager.PERMISSION_GRANTED;
                            dontAskJson.put(isDeny && !ActivityCompat.shouldShowRequestPermissionRationale(activity, denyPerm));
                        }
                        jsonData.putOpt("permissions", permissionJson);
                        jsonData.putOpt("dontAskAgain", dontAskJson);
                        jsonData.putOpt("channel", channel);
                    } catch (Exception ignore) {
                    }

                    // A JSON error is swallowed, and the message is still sent with whatever
                    // fields were added before it.
                    nativeExtSdk.extendFuncCall(jsonData.toString());
                }
            });
        }
    }

    /**
     * Run when the user cancels the rationale dialog instead of going on to the request.
     */
    interface OnDenyCallback {
        void onDeny();
    }
}
