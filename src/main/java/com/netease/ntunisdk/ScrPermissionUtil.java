/*
 * Runs the same request-and-report flow for another set of runtime permissions, with more ways to
 * prompt first. toReqPermission builds shared OK and cancel listeners. It then shows a rationale
 * dialog when a rationale is due and ENABLE_UNISDK_PERMISSION_UI is on, or a tips dialog when
 * ENABLE_UNISDK_PERMISSION_TIPS is on; otherwise it requests at once. showDialog uses the SDK's
 * Alerter view if its class loads, caches that check in two static flags, and otherwise falls back
 * to a non-cancelable AlertDialog. showFailureHint toasts a hint and posts a
 * uniSDKPermissionDenied report that lists the still-denied permissions, without a dontAskAgain
 * array.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.view.Alerter;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

class ScrPermissionUtil {

    /**
     * Set once the Alerter class lookup has been tried, so later dialogs reuse that result;
     * sHasAlter holds whether the lookup succeeded.
     */
    private static boolean sHasCheckAlter = false;
    private static boolean sHasAlter = false;

    private static int getStringId(Context context, String str) {
        return context.getResources().getIdentifier(str, "string", context.getPackageName());
    }

    private static String getString(Context context, String str) {
        // Gives an empty string when the named resource is missing, since getIdentifier then
        // returns 0.
        int resId = getStringId(context, str);
        if (resId <= 0) {
            return "";
        }

        return context.getString(resId);
    }


    private static String getString(Context context, int strId) {
        // Used for framework ids such as android.R.string.ok, so no existence check is made.
        return context.getString(strId);
    }

    interface OnDenyCallback {
        void onDeny();
    }

    static void toReqPermission(final Activity activity, Handler h, final int reqCode, final String[] permissions, final OnDenyCallback callback) {
        // A null handler means no prompt and no request, and the callback is not run either.
        if (h == null) {
            return;
        }

        // True if any one permission should show a rationale.
        boolean hide = false;
        for (String permission : permissions) {
            hide = hide || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        // Both listeners are shared by the two dialog branches, so OK always requests with the
        // same reqCode and cancel always reports the denial.
        final DialogInterface.OnClickListener onOk = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ActivityCompat.requestPermissions(activity, permissions, reqCode);
            }
        };

        final DialogInterface.OnClickListener onFail = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (callback != null) {
                    callback.onDeny();
                }
            }
        };

        // The rationale dialog takes precedence. When both features are on and a rationale is due,
        // only this dialog is shown and the tips branch is skipped.
        if (hide && SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_UI")) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    // The UNISDK_CSCR_PERMISSION_TIPS property can override the text, with the
                    // resource string supplied as the default argument; both dialog branches read
                    // this same property.
                    String dialogMessage = SdkMgr.getInst().getPropStr("UNISDK_CSCR_PERMISSION_TIPS"
                            , getString(activity, "unisdk_scr_permission_message"));
                    showDialog(activity, dialogMessage, getString(activity, android.R.string.ok), getString(activity, android.R.string.cancel), onOk, onFail);
                }
            });
        } else if (SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_TIPS")) {
            // The tips dialog appears before every request while the TIPS feature is on, even when
            // the system wants no rationale.
            h.post(new Runnable() {
                @Override
                public void run() {
                    String dialogMessage = SdkMgr.getInst().getPropStr("UNISDK_CSCR_PERMISSION_TIPS"
                            , getString(activity, "unisdk_scr_permission_tips"));

                    showDialog(activity, dialogMessage, getString(activity, android.R.string.ok), getString(activity, android.R.string.cancel), onOk, onFail);
                }
            });
        } else {
            // Neither feature applies, so the request is made without any prompt.
            ActivityCompat.requestPermissions(activity, permissions, reqCode);
        }
    }

    private static void showDialog(Activity activity
            , String message
            , String textOk
            , String textFail
            , DialogInterface.OnClickListener onOk
            , DialogInterface.OnClickListener onFail) {
        // The lookup runs only on first use, and a failed Class.forName leaves sHasAlter false for
        // all later calls.
        if (!sHasCheckAlter) {
            try {
                Class.forName("com.netease.ntunisdk.base.view.Alerter");
                sHasAlter = true;
            } catch (Exception e) {
            }

            sHasCheckAlter = true;
        }

        if (sHasAlter) {
            Alerter alter = new Alerter(activity);
            // Passes null as the title and as the last argument, along with the same OK and cancel
            // listeners.
            alter.showDialog(null, message, textOk, onOk, textFail, onFail, null);
        } else {
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // one of the two buttons always decides the outcome.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(textOk, onOk)
                    .setNeutralButton(textFail, onFail)
                    .setCancelable(false)
                    .create().show();
        }

    }


    static void showFailureHint(final Activity activity, Handler h, final String channel, String... permissions) {
        boolean hide = false;
        if (SdkMgr.getInst().hasFeature("ENABLE_UNISDK_PERMISSION_UI")) {
            for (String perm : permissions) {
                // The loop stops at the first permission that is denied and has no rationale to
                // show. For example, with A granted and B denied without a rationale, hide is
                // false after A and true after B.
                hide = (hide || ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
                if (hide) {
                    break;
                }
            }

            if (hide) {
                Toast.makeText(activity, getString(activity, "unisdk_scr_permission_deny_more"), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(activity, getString(activity, "unisdk_scr_permission_deny"), Toast.LENGTH_LONG).show();
            }
        }

        // Duplicate names collapse in the set, and the reported order follows the set rather than
        // the input.
        final HashSet<String> denySet = new HashSet<>();
        for (String perm : permissions) {
            if (ContextCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                denySet.add(perm);
            }
        }

        // Without a handler, only the toast is shown, if the UI feature is on.
        if (h != null) {
            h.post(new Runnable() {
                @Override
                public void run() {
                    SdkBase nativeExtSdk = (SdkBase) SdkMgr.getInst();
                    JSONObject jsonData = new JSONObject();
                    try {
                        jsonData.putOpt("methodId", "uniSDKPermissionDenied");
                        JSONArray permissionJson = new JSONArray();
                        for (String denyPerm : denySet) {
                            permissionJson.put(denyPerm);
                        }
                        jsonData.putOpt("permissions", permissionJson);
                        jsonData.putOpt("channel", channel);
                    } catch (Exception ignore) {
                    }

                    // The report is sent even if building the JSON failed part way, since the
                    // exception is ignored.
                    nativeExtSdk.extendFuncCall(jsonData.toString());
                }
            });
        }
    }
}
