/*
 * Public entry point that runs a CheckUserInfoTask for a user id and token and acts on the status
 * it returns. register opens RegisterActivity for any status other than STATUS_HAS_REGISTER. check
 * only passes the status on, and showRegisterDialog opens the screen directly. All three report
 * STATUS_REGISTER_FAILED and start nothing when the activity is null or the id or token is empty.
 */
package com.netease.funtap.info;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.funtap.info.tasks.CheckUserInfoTask;

public class FuntapInfo {

    /**
     * 判断当前用户是否注册过信息,如果未注册过，会先跳转到填写界面
     */
    public void register(final Activity activity, final String uid, final String token, final FuntapInfoCallback callback) {
        // Bad input is reported at once on the calling thread. With a null callback the call does
        // nothing at all.
        if (activity == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onFinish(FuntapInfoCallback.STATUS_REGISTER_FAILED, "parameters error");
            }
            return;
        }
        CheckUserInfoTask task = new CheckUserInfoTask(uid, token, new FuntapInfoCallback() {
            @Override
            public void onFinish(final int status, final String rawStr) {
                // Moves to the activity's UI thread, so the caller's callback and the activity
                // launch run there whatever thread the task reports from.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any other status, STATUS_UNREGISTER or STATUS_REGISTER_FAILED alike,
                        // opens the registration screen instead. The caller's callback is then
                        // answered by RegisterActivity, not here.
                        if (FuntapInfoCallback.STATUS_HAS_REGISTER == status) {
                            if (callback != null) {
                                callback.onFinish(status, rawStr);
                            }
                        } else {
                            showRegisterDialog(activity, uid, token, callback);
                        }
                    }
                });
            }
        });
        task.start();
    }

    /**
     * 展示注册界面
     */
    public void showRegisterDialog(Activity activity, String uid, String token, FuntapInfoCallback callback) {
        if (activity == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onFinish(FuntapInfoCallback.STATUS_REGISTER_FAILED, "parameters error");
            }
        } else {
            RegisterActivity.open(activity, uid, token, callback);
        }
    }

    /**
     * 仅作为后台检查用户信息,不会触发跳转操作
     */
    public void check(final Activity activity, final String uid, final String token, final FuntapInfoCallback callback) {
        if (activity == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onFinish(FuntapInfoCallback.STATUS_REGISTER_FAILED, "parameters error");
            }
            return;
        }

        CheckUserInfoTask task = new CheckUserInfoTask(uid, token, new FuntapInfoCallback() {
            @Override
            public void onFinish(final int status, final String rawStr) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Every status is forwarded unchanged, including 999, so the caller must
                        // tell failure from "not registered" itself.
                        if (callback != null) {
                            callback.onFinish(status, rawStr);
                        }
                    }
                });
            }
        });
        task.start();
    }

}
