/*
 * Channel adapter that forwards three JSON-driven commands to the FuntapInfo library and returns
 * each result through extendFuncCall. extendFunc reads methodId, uid and token, then starts check,
 * register or showRegisterDialog on the context cast to Activity. It passes a callback from
 * getCallback, which copies the original request and adds a result object holding the returned
 * status. init finishes immediately with 0, delivered on the main thread. The account and payment
 * hooks do nothing.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.netease.funtap.info.FuntapInfo;
import com.netease.funtap.info.FuntapInfoCallback;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class SdkFuntapInfo extends SdkBase {
    private static final String VER = "1.0.0";
    private static final String TAG = "SdkFuntapInfo";
    private static final String CHANNEL = "ngfuntapinfo";

    public SdkFuntapInfo(Context someCtx) {
        super(someCtx);
        // Declares the second-channel and no-pay inner modes as features when the object is
        // constructed.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    //region Util

    private void initFinish(final OnFinishInitListener finish, final int result) {
        // A null listener is ignored. Off the main thread, the result is posted with
        // runOnUiThread, which needs myCtx to be an Activity.
        if (finish == null) {
            return;
        }

        if (isMainThread()) {
            finish.finishInit(result);
        } else {
            ((Activity) myCtx).runOnUiThread(() -> finish.finishInit(result));
        }
    }

    private boolean isMainThread() {
        // Compares the main looper's thread id with the current thread's id.
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Each callback keeps the request string it was made for, so every reply carries its own
     * methodId, uid and token.
     */
    private FuntapInfoCallback getCallback(final String json) {
        return new FuntapInfoCallback() {
            @Override
            public void onFinish(int status, String rawStr) {
                UniSdkUtils.i(TAG, "onFinish: " + json);
                try {
                    // The request is parsed again here. For
                    // {"methodId":"checkFuntapInfo","uid":"u1","token":"t"} with status 1, the
                    // reply is that same object plus "result":{"status":1}; rawStr is not
                    // included.
                    JSONObject data = new JSONObject(json);
                    JSONObject result = new JSONObject();
                    result.put("status", status);
                    data.putOpt("result", result);
                    extendFuncCall(data.toString());
                    UniSdkUtils.i(TAG, "FuntapInfo finish:" + data.toString());
                } catch (Exception e) {
                    // A parse failure only prints the stack trace, and the caller gets no reply.
                    e.printStackTrace();
                }
            }
        };
    }
    //endregion

    //region UniSDK

    /**
     * 通用初始化接口，必须被继承，用于初始化渠道逻辑
     *
     * @param finish 用于通知初始完成的回调，必须在init完成后调用
     */
    @Override
    public void init(final OnFinishInitListener finish) {
        UniSdkUtils.i(TAG, "init");
        // Reports 0 without waiting for any library setup.
        initFinish(finish, 0);
    }

    @Override
    public void login() {

    }

    @Override
    public String getLoginSession() {
        // This channel keeps no login state, so both the session and the uid are null.
        return null;
    }

    @Override
    public String getLoginUid() {
        return null;
    }

    /**
     * 通用查询订单接口，用于查询充值结果
     * 此处不做实现
     */
    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void logout() {

    }

    /**
     * 显示客服、账号管理之类的界面
     */
    @Override
    public void openManager() {

    }

    /**
     * 调用本函数SDK可获得自身的渠道
     */
    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void upLoadUserInfo() {

    }

    //endregion

    //region AppBase

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public void extendFunc(String strJsonData) {
        UniSdkUtils.i(TAG, "extendFunc: " + strJsonData);
        try {
            JSONObject data = new JSONObject(strJsonData);
            // optString turns a missing field into an empty string, so a request without methodId
            // falls to default and is ignored.
            String methodId = data.optString("methodId");
            String token = data.optString("token");
            String userId = data.optString("uid");
            switch (methodId) {
                case "checkFuntapInfo":
                    // Each command uses a new FuntapInfo instance. The cast throws
                    // ClassCastException if myCtx is not an Activity, and that is caught below.
                    new FuntapInfo().check((Activity) myCtx, userId, token, getCallback(strJsonData));
                    break;
                case "registerFuntapInfo":
                    new FuntapInfo().register((Activity) myCtx, userId, token, getCallback(strJsonData));
                    break;
                case "showRegisterDialog":
                    new FuntapInfo().showRegisterDialog((Activity) myCtx, userId, token, getCallback(strJsonData));
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Invalid JSON or a failure while starting the call is only logged, and this method
            // sends no reply.
            e.printStackTrace();
        }
    }

    @Override
    protected String getUniSDKVersion() {
        // Reports the same 1.0.0 as getSDKVersion.
        return getSDKVersion();
    }
    //endregion
}
