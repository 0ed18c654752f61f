package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * Stand-in for the UniSDK host's channel base (the maker's SDK is not here). Each channel keeps its
 * own props and features, answers the host's dispatch and hands its results on to the listeners
 * set on the host (SdkMgr). The plain main login channel is an instance of this class: it signs in
 * nobody, pays nothing and shares nothing.
 */
public class SdkBase extends SdkMgr {
    private static final String TAG = "UniSDK Base";
    protected Context myCtx;
    protected boolean hasInit = false;

    public SdkBase(Context ctx) {
        myCtx = ctx;
    }

    public void init(OnFinishInitListener listener) {
        listener.finishInit(0);
    }

    /** Plain sign-in: there is no account service, so the login fails. */
    public void login() {
        loginDone(1);
    }

    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    /** Plain pay: nothing is ever paid, the order is answered unpaid. */
    public void checkOrder(OrderInfo orderInfo) {
        orderInfo.setOrderStatus(3);
        checkOrderDone(orderInfo);
    }

    public void logout() {
        setPropInt("LOGIN_STAT", 0);
    }

    public void openManager() {
    }

    @Override
    public String getChannel() {
        return "unisdk_host";
    }

    public void upLoadUserInfo() {
    }

    public void extendFunc(String json) {
    }

    public void extendFunc(String json, Object... params) {
        extendFunc(json);
    }

    public String getSDKVersion() {
        return "1.0";
    }

    /** The SDK version of the channel of that name, or "" when the host has none. */
    public String getSDKVersion(String channel) {
        for (SdkBase sdk : SdkMgr.all()) {
            if (sdk.getChannel().equals(channel)) {
                return sdk.getSDKVersion();
            }
        }
        return "";
    }

    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    public void setFloatBtnVisible(boolean visible) {
    }

    /** Plain share: there is no share service, so the share is answered as not done. */
    @Override
    public void share(ShareInfo info) {
        UniSdkUtils.i(TAG, "share " + info);
        if (SdkMgr.shareListener != null) {
            SdkMgr.shareListener.onShareFinished(false);
        }
    }

    /** The channel name of a plug-in that shares this info itself, or "" when it does not. */
    protected String specialShareChannel(ShareInfo info) {
        return "";
    }

    protected void doSepcialConfigVal(JSONObject config) {
    }

    protected void doConfigVal(JSONObject config, String key) {
        if (config.has(key)) {
            setPropStr(key, config.optString(key));
        }
    }

    public void exit() {
    }

    public void sdkOnStart() {
    }

    public void sdkOnRestart() {
    }

    public void sdkOnResume() {
    }

    public void sdkOnPause() {
    }

    public void sdkOnStop() {
    }

    public void sdkOnDestroy() {
    }

    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void sdkOnWindowFocusChanged(boolean focus) {
    }

    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public boolean hasLogin() {
        return getPropInt("LOGIN_STAT", 0) == 1;
    }

    @Override
    public String getUdid() {
        return Settings.Secure.getString(myCtx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public void extendFuncCall(String result) {
        UniSdkUtils.i(TAG, "extendFuncCall " + result);
        if (SdkMgr.extendListener != null) {
            SdkMgr.extendListener.onExtendFuncCall(result);
        }
    }

    public void loginDone(int code) {
        if (SdkMgr.loginListener != null) {
            SdkMgr.loginListener.loginDone(code);
        }
    }

    public void checkOrderDone(OrderInfo orderInfo) {
        if (SdkMgr.orderListener != null) {
            SdkMgr.orderListener.orderCheckDone(orderInfo);
        }
    }

    protected void saveClientLog(String tag, String log) {
        UniSdkUtils.i(TAG, "client log " + log);
    }
}
