package com.netease.mpay.oversea.ui;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for the account SDK's launch data (not rebuilt): what a caller hands the account
 * activity, and where a failure is reported back to it.
 */
public class TransmissionData {

    public static class BaseData implements Parcelable {
        public int failureCode;
        public String failureMessage;

        public BaseData() {
        }

        protected BaseData(Parcel in) {
            failureCode = in.readInt();
            failureMessage = in.readString();
        }

        public void onFailure(int code, String message) {
            failureCode = code;
            failureMessage = message;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(failureCode);
            dest.writeString(failureMessage);
        }

        public static final Creator<BaseData> CREATOR = new Creator<BaseData>() {
            @Override
            public BaseData createFromParcel(Parcel in) {
                return new BaseData(in);
            }

            @Override
            public BaseData[] newArray(int size) {
                return new BaseData[size];
            }
        };
    }
}
