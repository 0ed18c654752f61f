package com.huawei.hmsauto.intelligence.appmanager;

import com.huawei.hmsauto.intelligence.dto.MusicAppDTO;
import com.huawei.hmsauto.intelligence.utils.MediaInfo;
import com.huawei.hmsauto.intelligence.utils.PlayStatusType;

/**
 * 定义应用库给音乐卡片推送命令的接口
 *
 */
public interface MusicCardCallback {
    /**
     * 应用的可用性发生变化
     * <p>OnMediaAppAvailableStateChanged {@code obMediaAppAvailableStateChanged}</p>
     * <p>申请批量接口：ohos.permission.CONId_ONTROL_COMPANION_DEVICE</p>
     *
     * @param mediaAppDTO mediaAppDTO的信息
     * @return 应用的可用性是否发生变化
     */
    int onMediaAppAvailableStateChanged(MusicAppDTO mediaAppDTO);

    /**
     * 外部应用发生播放状态变化
     * <p>onPlayStatusChanged </p>
     * <p>申请批量接口：ohos.permission.CONId_ONTROL_COMPANION_DEVICE</p>
     *
     * @param playStatusState 播放状态 具体含义为playMenu树表中值
     *        <p>0 停止</p>
     *        <p>1 暂停</p>
     *        <p>2 播放</p>
     * @return 外部应用发生播放状态变化
     */
    int onPlayStatusChanged(PlayStatusType playStatusState);

    /**
     * 外部应用发生播放状态变化
     * <p>onTotalPlayStatusChanged</p>
     *
     * @param playStatusState 播放状态 具体含义为playMenu树表中值
     *        <p>0 停止</p>
     *        <p>1 暂停</p>
     *        <p>2 播放</p>
     * @param delayedTime 延时推送，例如需要通知推荐卡片显示时延
     * @return 外部应用发生播放状态变化
     */
    int onTotalPlayStatusChanged(PlayStatusType playStatusState, long delayedTime);

    /**
     * 外部应用发生播放状态变化
     * <p>onPlayStatusChangedOfApp</p>
     * <p>申请批量接口：ohos.permission.CONId_ONTROL_COMPANION_DEVICE</p>
     *
     * @param bundleName 当前播放的应用名
     * @param playStatusState 播放状态 具体含义为playMenu树表中值
     *        <p>0 停止</p>
     *        <p>1 暂停</p>
     *        <p>2 播放</p>
     * @return 外部应用发生播放状态变化
     */
    int onPlayStatusChangedOfApp(String bundleName, String playStatusState);

    /**
     * 外部应用发生播放状态变化
     * <p>onTotalPlayStatusChangedOfApp</p>
     *
     * @param bundleName 当前播放的应用名
     * @param playStatusState 播放状态 具体含义为playMenu树表中值
     *        <p>0 停止</p>
     *        <p>1 暂停</p>
     *        <p>2 播放</p>
     * @param delayedTime 延时推送，例如需要通知推荐卡片显示时延
     * @return 外部应用发生播放状态变化
     */
    int onTotalPlayStatusChangedOfApp(String bundleName, String playStatusState, long delayedTime);

    /**
     * 外部应用发生播放状态变化
     * <p>onMediaInfoChanged</p>
     *
     * @param mediaInfo 音乐应用信息
     * @return 外部应用发生播放状态变化
     */
    int onMediaInfoChanged(MediaInfo mediaInfo);

    /**
     * 外部应用发生播放状态变化
     * <p>onTotalMediaInfoChanged</p>
     *
     * @param mediaInfo 音乐应用信息
     * @param delayedTime 延时推送，例如需要通知推荐卡片显示时延
     * @return 外部应用发生播放状态变化
     */
    int onTotalMediaInfoChanged(MediaInfo mediaInfo, long delayedTime);

    /**
     * 外部应用发生播放状态变化
     * <p>onRemoveInfo</p>
     *
     * @return 外部应用发生播放状态变化
     */
    int onRemoveInfo();

    /**
     * 外部应用发生播放状态变化
     * <p>onRemoveInfoOfApp</p>
     *
     * @param bundleName 当前播放的应用名
     * @return 外部应用发生播放状态变化
     */
    int onRemoveInfoOfApp(String bundleName);
}
