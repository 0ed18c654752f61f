/*
 * Holds the localized text for button titles, the floating-view alert and the camera and record
 * permission prompts, and carries it across an Intent as a Parcelable. I18nManager.loadData fills
 * one from JSON, and GMWebviewActivityEx3 receives one as an Intent extra. The Parcel constructor
 * reads the thirteen strings in exactly the order writeToParcel writes them, which keeps the two
 * ends in step.
 */
package com.netease.unisdk.gmbridge5.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 国际化字符串信息，可通过 Parcel 传递
 */
public class I18nInfo implements Parcelable {

    /** ASButtonTitleCamera */
    public String mASButtonTitleCamera;
    /** ASButtonTitleLibrary */
    public String mASButtonTitleLibrary;

    // Float
    /** float_alert_tittle1   */
    public String mFloatAlertTittle1;
    /** float_alert_tittle2    */
    public String mFloatAlertTittle2;
    /** float_alert_cancel    */
    public String mFloatAlertCancel;
    /** float_alert_ok    */
    public String mFloatAlertOk;
    /** float_view_close    */
    public String mFloatClose;

    /** android_set_camera_permission_tip    */
    public String mSetPermissionInAppTip;
    /** android_camera_permission_tip    */
    public String mPermissionInAppTip;
    /** need_camera_permission    */
    public String mNeedCameraPermission;

    /** android_set_record_permission_tip  */
    public String mSetRecordPermissionInAppTip;
    /** android_record_permission_tip   */
    public String mRecordPermissionInAppTip;
    /** need_record_permission    */
    public String mNeedRecordPermission;


    @Override
    public String toString() {
        // Null fields print as the word null.
        return "I18nInfo{" +
                "mASButtonTitleCamera='" + mASButtonTitleCamera + '\'' +
                ", mASButtonTitleLibrary='" + mASButtonTitleLibrary + '\'' +
                ", mFloatAlertTittle1='" + mFloatAlertTittle1 + '\'' +
                ", mFloatAlertTittle2='" + mFloatAlertTittle2 + '\'' +
                ", mFloatAlertCancel='" + mFloatAlertCancel + '\'' +
                ", mFloatAlertOk='" + mFloatAlertOk + '\'' +
                ", mFloatClose='" + mFloatClose + '\'' +
                ", mPermissionNotAvailable='" + mSetPermissionInAppTip + '\'' +
                ", mPermissionInAppTip='" + mPermissionInAppTip + '\'' +
                ", mNeedCameraPermission='" + mNeedCameraPermission + '\'' +
                ", mRecordPermissionNotAvailable='" + mSetRecordPermissionInAppTip + '\'' +
                ", mRecordPermissionInAppTip='" + mRecordPermissionInAppTip + '\'' +
                ", mNeedRecordPermission='" + mNeedRecordPermission + '\'' +
                '}';
    }

    /**
     * Android uses this to rebuild instances on the receiving side, for example when
     * getParcelableExtra unpacks the extra. newArray only allocates an array of nulls.
     */
    public static final Creator<I18nInfo> CREATOR = new Creator<I18nInfo>() {
        @Override
        public I18nInfo createFromParcel(Parcel in) {
            return new I18nInfo(in);
        }

        @Override
        public I18nInfo[] newArray(int size) {
            return new I18nInfo[size];
        }
    };

    /**
     * Leaves every string null. loadData then fills them with optString, which yields an empty
     * string rather than null for a missing key.
     */
    public I18nInfo() {

    }

    /**
     * A field added here must be read at the same position it is written in writeToParcel, or
     * every later string shifts into the wrong field. Strings written as null come back as null.
     */
    protected I18nInfo(Parcel in) {
        mASButtonTitleCamera = in.readString();
        mASButtonTitleLibrary = in.readString();
        mFloatAlertTittle1 = in.readString();
        mFloatAlertTittle2 = in.readString();
        mFloatAlertCancel = in.readString();
        mFloatAlertOk = in.readString();
        mFloatClose = in.readString();
        mSetPermissionInAppTip = in.readString();
        mPermissionInAppTip = in.readString();
        mNeedCameraPermission = in.readString();
        mSetRecordPermissionInAppTip = in.readString();
        mRecordPermissionInAppTip = in.readString();
        mNeedRecordPermission = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are carried, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the wire format shared with the Parcel constructor. The flags are
        // unused because only strings are written.
        dest.writeString(mASButtonTitleCamera);
        dest.writeString(mASButtonTitleLibrary);
        dest.writeString(mFloatAlertTittle1);
        dest.writeString(mFloatAlertTittle2);
        dest.writeString(mFloatAlertCancel);
        dest.writeString(mFloatAlertOk);
        dest.writeString(mFloatClose);
        dest.writeString(mSetPermissionInAppTip);
        dest.writeString(mPermissionInAppTip);
        dest.writeString(mNeedCameraPermission);
        dest.writeString(mSetRecordPermissionInAppTip);
        dest.writeString(mRecordPermissionInAppTip);
        dest.writeString(mNeedRecordPermission);
    }

}
