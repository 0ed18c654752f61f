package com.huawei.hmsauto.intelligence.appmanager;

import android.content.Context;

import com.huawei.hmsauto.intelligence.exception.DteRemoteException;
import com.huawei.hmsauto.intelligence.utils.MediaInfo;
import com.huawei.hmsauto.intelligence.utils.PlayStatusType;

/**
 * 基础多媒体播放能力
 *
 */
public class MediaPlayerManager {
    /**
     * 注册回调
     *
     * @param callback 回调接口
     * @param packageName 包名
     * @throws DteRemoteException DteRemoteException
     */
    public void registerMediaPlayerCallback(MediaPlayerCallback callback, String packageName)
            throws DteRemoteException {
        // The callback and package name are never stored; the unchecked RuntimeException is thrown
        // instead of the declared DteRemoteException.
        throw new RuntimeException("stub");
    }

    /**
     * 通知在不同设备上经过的播放媒体信息，例如google cast eg:googleCast跨设备播放
     * <p>Notify the info of the media playing</p>
     * <p>申请批量接口：ohos.permission.CONId_ONTROL_COMPANION_DEVICE</p>
     *
     * @param mediaInfoType 多媒体信息
     * @param packageName 包名
     * @return 推送结果，0-成功；1-失败
     * @throws DteRemoteException DTE异常
     */
    public int notifyMediaInfo(MediaInfo mediaInfoType, String packageName) throws DteRemoteException {
        // The result code is never produced, so callers that only catch DteRemoteException will
        // still see the unchecked exception propagate.
        throw new RuntimeException("stub");
    }

    /**
     * 通知在不同设备上播放多媒体的状态
     * <p>Notify the info of the status</p>
     * <p>申请批量接口：ohos.permission.CONId_ONTROL_COMPANION_DEVICE</p>
     *
     * @param status 媒体的播放状态，具体含义为playMenu树表中值
     * <p>0 停止</p>
     * <p>1 暂停</p>
     * <p>2 播放</p>
     * @param packageName 包名
     * @return 推送结果，0-成功；1-失败
     * @throws DteRemoteException DTE异常
     */
    public int notifyPlayStatusInfo(PlayStatusType status, String packageName) throws DteRemoteException {
        // Null status or null package name makes no difference, since the body throws before
        // touching either argument.
        throw new RuntimeException("stub");
    }

    /**
     * 通知在不同设备上经过的播放媒体信息，例如google cast eg:googleCast跨设备播放
     * <p>Notify the info of the media playing</p>
     * <p>申请批量接口：ohos.permission.CONId_ONTROL_COMPANION_DEVICE</p>
     *
     * @param mediaInfoType 多媒体信息
     * @param packageName 包名
     * @param delayedTime 延时推送，例如需要通知推荐卡片显示时延
     * @return 推送结果，0-成功；1-失败
     * @throws DteRemoteException DTE异常
     */
    public int notifyTotalMediaInfo(MediaInfo mediaInfoType, String packageName, long delayedTime)
            throws DteRemoteException {
        // delayedTime is not read, so zero, negative or very large delays all end the same way: a
        // thrown RuntimeException and no 0 or 1 result.
        throw new RuntimeException("stub");
    }

    /**
     * 通知在不同设备上播放多媒体的状态
     * <p>Notify the info of the status</p>
     * <p>申请批量接口：ohos.permission.CONId_ONTROL_COMPANION_DEVICE</p>
     *
     * @param status 媒体的播放状态，具体含义为playMenu树表中值
     * <p>0 停止</p>
     * <p>1 暂停</p>
     * <p>2 播放</p>
     * @param packageName 包名
     * @param delayedTime 延时推送，例如需要通知推荐卡片显示时延
     * @return 推送结果，0-成功；1-失败
     * @throws DteRemoteException DTE异常
     */
    public int notifyTotalPlayStatusInfo(PlayStatusType status, String packageName, long delayedTime)
            throws DteRemoteException {
        // No status from 0 to 2 and no delay is forwarded; every call throws RuntimeException
        // before anything is pushed.
        throw new RuntimeException("stub");
    }

    /**
     * 获取唯一实例对象
     *
     * @param context context
     * @return 唯一实例对象
     */
    protected static MediaPlayerManager getInstance(Context context) {
        // Callers get an exception rather than a shared instance, whatever the context.
        throw new RuntimeException("stub");
    }
}
