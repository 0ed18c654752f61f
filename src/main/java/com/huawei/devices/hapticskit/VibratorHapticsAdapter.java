/*
 * Implements the haptics adapter on top of VibratorEx: setParameter applies a vibrator parameter
 * that VibratorEx accepts, and getParameter answers the grade and direction keys. Calls post two
 * messages on the handler given at construction: first an event carrying a HapticsCommand with the
 * call name, a code and the parameter, then a bare reporter message. setParameter posts only after
 * its null checks, while getParameter posts before them. Nothing is posted when the handler is
 * null.
 */
package com.huawei.devices.hapticskit;

import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.huawei.android.os.VibratorEx;
import com.huawei.devices.utils.HapticsCommand;
import com.huawei.devices.utils.LogUtils;

final class VibratorHapticsAdapter extends HapticsKitAdapter
{
    private static final String TAG = "HapticAdapter";

    private VibratorEx vibrator = new VibratorEx();

    protected VibratorHapticsAdapter(Handler handler)
    {
         super(handler);
    }

    @Override
    public final void setParameter(String parameter)
    {
        LogUtils.i(TAG, "setHwVibrator " + parameter);
        if (null == parameter) {
            LogUtils.e(TAG, "Input value is null");
            return;
        }
        if (null == vibrator) {
            return;
        }

        // Code 0 in the posted command marks a parameter that isSupportHwVibrator accepted and
        // that was then passed to setHwVibrator; code 1 marks a rejected parameter, which is
        // reported but not applied.
        if (vibrator.isSupportHwVibrator(parameter)) {
            vibrator.setHwVibrator(parameter);
            if (null != mHandler) {
                HapticsCommand command = new HapticsCommand("setParameter", 0, parameter);
                Message msg1 = mHandler.obtainMessage(MSG_EVENT, command);
                mHandler.sendMessage(msg1);
                // The reporter message carries no object; because it is sent after the event on
                // the same handler, it is handled after it.
                Message msg2 = mHandler.obtainMessage(HapticsKitAdapter.MSG_REPORTER);
                mHandler.sendMessage(msg2);
            }
        } else {
            if (null != mHandler) {
                HapticsCommand command = new HapticsCommand("setParameter", 1, parameter);
                Message msg1 = mHandler.obtainMessage(MSG_EVENT, command);
                mHandler.sendMessage(msg1);
                Message msg2 = mHandler.obtainMessage(HapticsKitAdapter.MSG_REPORTER);
                mHandler.sendMessage(msg2);
            }
        }
    }

    @Override
    public final String getParameter(String parameter)
    {
        LogUtils.i(TAG, "getParameter " + parameter);
        // This runs before the null check, so a null parameter or an unknown key is still reported
        // with code 0.
        if (null != mHandler) {
            HapticsCommand command = new HapticsCommand("getParameter", 0, parameter);
            Message msg1 = mHandler.obtainMessage(MSG_EVENT, command);
            mHandler.sendMessage(msg1);
            Message msg2 = mHandler.obtainMessage(HapticsKitAdapter.MSG_REPORTER);
            mHandler.sendMessage(msg2);
        }

        if (null == parameter) {
            LogUtils.e(TAG, "Input value is null");
            return null;
        }

        switch (parameter) {
            case "haptic.grade.value":
                if (null == vibrator) {
                    return null;
                }

                return vibrator.getHwParameter("haptic.grade.value");
            case "haptic.direction.value":
                // Models starting with LIO- or NLE- report the X direction.
                if (null == Build.MODEL) {
                    LogUtils.e(TAG, "Phone Model is null");
                    return null;
                }
                if (Build.MODEL.matches("LIO-.*") || Build.MODEL.matches("NLE-.*")) {
                    return "X";
                }
                if (null == vibrator) {
                    return null;
                }

                // Direction is derived from the grade value: a null grade or "unsupport" gives
                // "unsupport", and any other grade, e.g. "3", gives "Z".
                String value = vibrator.getHwParameter("haptic.grade.value");
                if (null == value) {
                    return "unsupport";
                }

                if (value.equals("unsupport")) {
                    return "unsupport";
                }
                return "Z";
            // Any key other than the grade and direction keys yields null.
            default:
                return null;
        }
    }
}
