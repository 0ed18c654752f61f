/*
 * Copies launch settings and localized strings from the starting Intent into process-wide static
 * state, then hands creation to GMWebviewActivity so its setup runs with them. Teardown reverses
 * this: once the base class has been destroyed, the shared I18nInfo is cleared and the process is
 * killed.
 */
package com.netease.unisdk.gmbridge5.activity;

import android.content.Intent;
import android.os.Bundle;

import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.data.I18nInfo;
import com.netease.unisdk.gmbridge5.data.I18nManager;
import com.netease.unisdk.gmbridge5.log.NgLog;

/**
 * 从 Intent 中读取配置参数和国际化信息后再启动 WebView
 */
public class GMWebviewActivityEx3 extends GMWebviewActivity {

    /**
     * 获取国际化信息的Key
     */
    public static final String GM_I18N_INFO = "GM_I18N_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every key is overwritten on each launch. An absent int extra becomes 0 and an absent
        // string extra becomes null, so nothing carries over from an earlier launch. With no
        // Intent, the statics keep their previous values.
        Intent intent = getIntent();
        if (intent != null) {
            GmSettings.ORIENTATION = intent.getIntExtra("ORIENTATION", 0);
            GmSettings.THEME_TRANSLUCENT = intent.getIntExtra("THEME_TRANSLUCENT", 0);
            GmSettings.CUTOUT_MODE_SHORT_EDGES = intent.getIntExtra("CUTOUT_MODE_SHORT_EDGES", 0);
            GmSettings.CUTOUT_MARGIN = intent.getIntExtra("CUTOUT_MARGIN", 0);
            GmSettings.ENABLE_UNISDK_PERMISSION_TIPS = intent.getIntExtra("ENABLE_UNISDK_PERMISSION_TIPS", 0);
            GmSettings.UNISDK_PERMISSION_TIPS = intent.getStringExtra("UNISDK_PERMISSION_TIPS");
            GmSettings.UNISDK_GM_PERMISSION_RECORD_TIPS = intent.getStringExtra("UNISDK_GM_PERMISSION_RECORD_TIPS");
            GmSettings.MODIFY_USERAGENT = intent.getIntExtra("MODIFY_USERAGENT", 0);
            GmSettings.USERAGENT_CHANNEL = intent.getStringExtra("USERAGENT_CHANNEL");
            GmSettings.UNISDK_PERMISSION_TIPS2 = intent.getStringExtra("UNISDK_PERMISSION_TIPS2");
            GmSettings.DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN = intent.getIntExtra("DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN", 0);
            GmSettings.DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = intent.getIntExtra("DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO", 0);
            GmSettings.GM_WEBVIEW_SINGLE_PROCESS = intent.getIntExtra("GM_WEBVIEW_SINGLE_PROCESS", 0);
            NgLog.isDebug = intent.getBooleanExtra("NGLOG_ISDEBUG", false);

            // 国际化
            I18nInfo i18nInfo = intent.getParcelableExtra(GM_I18N_INFO);
            // A missing I18nInfo extra leaves I18nManager's current value in place rather than
            // clearing it.
            if (i18nInfo != null) {
                I18nManager.setI18nInfo(i18nInfo);
            }
        }
        // Runs only after all statics are written, so reads during the superclass's creation see
        // this Intent's values.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // The base class is torn down first. Killing the process afterwards ends this component
        // and any other in the process, and discards every static written in onCreate.
        super.onDestroy();
        // 国际化
        I18nManager.setI18nInfo(null);
        // 结束当前进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
