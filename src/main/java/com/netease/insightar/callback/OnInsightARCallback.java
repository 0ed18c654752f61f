package com.netease.insightar.callback;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARResult;

/**
 * Receives engine events: errors, anchor add, update and remove, tracking results, image
 * recognition and mask updates.
 */
public interface OnInsightARCallback {
    /**
     * 定位失败
     *
     * @param msg 失败信息
     */
    void onARError(int error, String msg);

    /**
     * Anchor添加回调
     *
     * @param data 当前的anchor信息
     */
    void onAnchorAdded(InsightARAnchorData data);

    /**
     * Anchor更新回调
     *
     * @param data 当前的anchor信息
     */
    void onAnchorUpdated(InsightARAnchorData data);

    /**
     * Anchor移除回调
     *
     * @param data 当前的anchor信息
     */
    void onAnchorRemoved(InsightARAnchorData data);

    /**
     * 定位成功
     */
    void onTracking(InsightARResult result);

    /**
     * 图像匹配成功
     */
    void onArRecognized(String trackingid, int w, boolean isRestartPlay);

    void onArMaskUpdated(long tid, int sx, int sy, int w, int h);
}
