/*
 * Minimal channel adapter on the SDK base class. It reports the channel download and version
 * 2.5.2, and its login, order, logout, manager, upload and extend hooks do nothing. The
 * constructor sets the INNER_MODE_NO_PAY and INNER_MODE_SECOND_CHANNEL properties to 1, and init
 * completes at once.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

public class SdkDownload extends SdkBase
{
    private static final String VER = "2.5.2";
    private static final String TAG = "SdkDownload";
    private static final String CHANNEL = "download";
    private Context mContext = null;

    public SdkDownload(Context someCtx) {
        super(someCtx);

        // Set in the constructor, so they are in place before init or any other call.
        setPropInt("INNER_MODE_NO_PAY",1);
        setPropInt("INNER_MODE_SECOND_CHANNEL",1);
    }

    /**
     * 通用初始化接口
     * @param finishInitListner 用于通知初始完成的回调，必须在init完成后调用
     */

    @Override
    public void init(OnFinishInitListener finishInitListner) {
        UniSdkUtils.d(TAG, "init");

        // Completes synchronously on the caller's thread by passing 2 to the listener; nothing
        // else is set up.
        finishInitListner.finishInit(2);
    }

    @Override
    public void login() {
    }

    @Override
    public String getLoginSession()
    {
        // Reads SESSION only after login and otherwise returns the fixed text not_login, while
        // getLoginUid returns an empty string in the same case.
        if (hasLogin())
        {
            return getPropStr("SESSION");
        }
        return "not_login";
    }

    @Override
    public String getLoginUid()
    {
        if (!hasLogin())
        {
            return "";
        }
        return getPropStr("UIN");
    }

    @Override
    public void checkOrder(OrderInfo orderInfo)
    {
    }

    @Override
    public void logout()
    {
    }

    @Override
    public void openManager()
    {
    }

    @Override
    public String getChannel()
    {
        return CHANNEL;
    }

    @Override
    public void upLoadUserInfo()
    {
    }

    @Override
    public void extendFunc(String strJsonData)
    {
    }

    private boolean checkCtx() {
        return ((myCtx != null) && (myCtx instanceof Activity));
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    @Override
    public String getUniSDKVersion() {
        return VER;
    }

}
