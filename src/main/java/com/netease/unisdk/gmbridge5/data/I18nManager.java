/*
 * Keeps one process-wide I18nInfo that other code reads through getI18nInfo and that loadData or
 * setI18nInfo replace. preGMStrings prepares an on-disk copy by extracting a bundled zip on a
 * worker thread. loadData prefers that extracted JSON for the requested language and otherwise
 * reads the JSON packaged in assets. Nothing synchronizes the two, and the static is a plain
 * field, so a load may run before, during or after extraction.
 */
package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.text.TextUtils;

import com.netease.unisdk.gmbridge5.log.NgLog;
import com.netease.unisdk.gmbridge5.utils.FileUtil;

import java.io.File;

import org.json.JSONObject;

/**
 * 国际化管理器
 * <p>
 * 字符串优先从应用目录 gmbridge/string.{语言代码}.json 读取，
 * 读取不到时再从 assets 下的 gmbridge/string.{语言代码}.json 读取
 */
public class I18nManager {

    private static final String TAG = "gm_bridge#i18n";
    /**
     * Null until loadData parses a file or setI18nInfo installs one, and set back to null when
     * GMWebviewActivityEx3 is destroyed.
     */
    private static I18nInfo sI18nInfo;

    private static final String ASSETS_ZIP = "gmbridge_strings.zip";

    /**
     * assets 中的字符串文件路径，%s 为语言代码
     */
    private static final String ASSETS_STRING_JSON = "gmbridge/string.%s.json";

    /**
     * 在后台线程中将 assets 中的压缩包复制到应用目录并解压到 gmbridge 目录（压缩包已存在时跳过）
     *
     * @param context
     */
    public static void preGMStrings(final Context context) {
        // Returns at once, and callers get no signal when copying or unzipping has finished. The
        // thread holds the passed Context until it ends.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final File zipFile = new File(context.getFilesDir(), ASSETS_ZIP);
                // The zip's presence is the only marker that the work is done; a failed unzip
                // removes it, so a later call copies and unzips again.
                if (!zipFile.exists()) {
                    boolean copySuccess = FileUtil.copyFileFromAssets(context, ASSETS_ZIP, zipFile.getAbsolutePath());
                    // The unzip runs only when copyFileFromAssets reports success.
                    if (copySuccess) {
                        File unzipFolder = new File(context.getFilesDir(), "gmbridge");
                        if (!unzipFolder.exists()) {
                            unzipFolder.mkdirs();
                        }
                        try {
                            // On an unzip failure loadData finds no file, or a part of one, until
                            // a later call unzips again; it reads the assets copy when none is
                            // found.
                            FileUtil.unZipFolder(zipFile.getAbsolutePath(), unzipFolder.getAbsolutePath());
                        } catch (Exception e) {
                            zipFile.delete();
                        }
                    }
                }
            }
        }).start();

    }

    /**
     * 加载数据
     *
     * @param lan 语言
     */
    public static void loadData(Context context, String lan) {
        NgLog.d(TAG, "loadData : " + lan);
        String dataString = null;
        // For example, lan "en" tries <filesDir>/gmbridge/string.en.json, then the asset
        // gmbridge/string.en.json. A null lan is formatted as the text null.
        File unzipFolder = new File(context.getFilesDir(), "gmbridge");
        if (unzipFolder.exists()) {
            String jsonName = String.format("string.%s.json", lan);
            File jsonFile = new File(unzipFolder, jsonName);
            if (jsonFile.exists()) {
                NgLog.d(TAG, "load from : " + jsonFile.getAbsolutePath());
                dataString = FileUtil.readFile(jsonFile.getAbsolutePath(), "UTF-8");
            }
        }
        // An empty extracted file counts as missing and also falls back to assets.
        if (TextUtils.isEmpty(dataString)) {
            dataString = FileUtil.readAssetsFileAsString(context, String.format(ASSETS_STRING_JSON, lan));
        }
        // When neither source yields text, the previous sI18nInfo is kept untouched.
        if (TextUtils.isEmpty(dataString)) {
            return;
        }
        try {
            // Malformed JSON throws here, before sI18nInfo is replaced, so the earlier value
            // survives and only a warning is logged.
            JSONObject json = new JSONObject(dataString);
            // Fields whose keys the JSON lacks end up as empty strings, since optString returns an
            // empty string for missing keys.
            sI18nInfo = new I18nInfo();
            /** ASButtonTitleCamera */
            sI18nInfo.mASButtonTitleCamera = json.optString("ASButtonTitleCamera");
            /** ASButtonTitleLibrary */
            sI18nInfo.mASButtonTitleLibrary = json.optString("ASButtonTitleLibrary");

            // Float
            /** float_alert_tittle1   */
            sI18nInfo.mFloatAlertTittle1 = json.optString("float_alert_tittle1");
            /** float_alert_tittle2    */
            sI18nInfo.mFloatAlertTittle2 = json.optString("float_alert_tittle2");
            /** float_alert_cancel    */
            sI18nInfo.mFloatAlertCancel = json.optString("float_alert_cancel");
            /** float_alert_ok    */
            sI18nInfo.mFloatAlertOk = json.optString("float_alert_ok");
            /** float_view_close    */
            sI18nInfo.mFloatClose = json.optString("float_view_close");

            /** android_set_camera_permission_tip    */
            sI18nInfo.mSetPermissionInAppTip = json.optString("android_set_camera_permission_tip");
            // When the camera settings tip is missing or empty, the value under
            // PHOTOLIBRARY_NOT_AVAILABLE_MSG is used instead. That value may itself be empty.
            if (TextUtils.isEmpty(sI18nInfo.mSetPermissionInAppTip)) {
                sI18nInfo.mSetPermissionInAppTip = json.optString("PHOTOLIBRARY_NOT_AVAILABLE_MSG");
            }

            /** need_camera_permission    */
            sI18nInfo.mNeedCameraPermission = json.optString("need_camera_permission");
            /** android_camera_permission_tip    */
            sI18nInfo.mPermissionInAppTip = json.optString("android_camera_permission_tip");

            /** android_set_record_permission_tip  */
            sI18nInfo.mSetRecordPermissionInAppTip = json.optString("android_set_record_permission_tip");
            /** android_record_permission_tip   */
            sI18nInfo.mRecordPermissionInAppTip = json.optString("android_record_permission_tip");
            /** need_record_permission    */
            sI18nInfo.mNeedRecordPermission = json.optString("need_record_permission");


        } catch (Exception e) {
            NgLog.w(TAG, "i18n Exception  : " + e.getMessage());
        }
    }

    /**
     * May return null before any load or set, or after teardown clears it.
     */
    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }

    /**
     * Passing null clears the strings, which is how GMWebviewActivityEx3 uses it on destroy.
     */
    public static void setI18nInfo(I18nInfo i18nInfo) {
        sI18nInfo = i18nInfo;
    }
}
