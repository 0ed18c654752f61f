package com.huawei.hmsauto.intelligence.appmanager;

import com.huawei.hmsauto.intelligence.utils.EventSourceType;
import com.huawei.hmsauto.intelligence.utils.MediaInfo;
import com.huawei.hmsauto.intelligence.utils.PlayStatusType;
import com.huawei.hmsauto.intelligence.utils.TargetType;

import java.util.Map;

/**
 * 定义媒体播放应用库给DTE推送命令的接口
 *
 */
public interface MediaPlayerCallback {
    /**
     * DTE给媒体播放管家端推送的播放命令，具体业务逻辑在应用里实现
     * <p>Play the media申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param targetType 播放目标对象是歌单还是单曲
     * @param eventSource 播放命令来源  典型的推送命令为Device
     * @return 处理结果，0-成功；1-失败
     */
    int onPlay(TargetType targetType, EventSourceType eventSource);

    /**
     * 继续或暂停播放
     * <p>Play or Pause the media申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param eventSource 播放多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onPlayPause(EventSourceType eventSource);

    /**
     * 播放上一个
     * <p>Previous media申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param targetType 播放的目标是歌单还是单曲
     * @param eventSource 播放多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onPrevious(TargetType targetType, EventSourceType eventSource);

    /**
     * 播放下一个
     * <p>Next media申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param targetType 播放的目标是歌单还是单曲
     * @param eventSource 播放多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onNext(TargetType targetType, EventSourceType eventSource);

    /**
     * 暂停播放
     * <p>Pause the media申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param targetType 播放目标对象是歌单还是单曲
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onPause(TargetType targetType, EventSourceType eventSource);

    /**
     * 播放模式
     * <p>SetPlayMode申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param mode = playMenu树表中值
     *        <p>0-单曲循环</p>
     *        <p>1-顺序播放</p>
     *        <p>2-随机播放</p>
     *        <p>3-列表循环</p>
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onPlayMode(int mode, EventSourceType eventSource);

    /**
     * 全屏模式
     * <p>SetFullScreen申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param mode 全屏模式
     *        <p>TRUE-全屏</p>
     *        <p>FALSE-取消全屏</p>
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onFullScreen(boolean mode, EventSourceType eventSource);

    /**
     * 媒体收藏
     * <p>SetFavorite申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param mode 收藏状态
     *        <p>TRUE-收藏</p>
     *        <p>FALSE-取消收藏</p>
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onFavorite(boolean mode, EventSourceType eventSource);

    /**
     * 多媒体下载
     * <p>Download申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onDownload(EventSourceType eventSource);

    /**
     * 关注下载
     * <p>Follow申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param mode 关注模式
     *        <p>TRUE关注FALSE取消关注</p>
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onFollow(boolean mode, EventSourceType eventSource);

    /**
     * 切换其他App播放
     * <p>Change the current media申请批量接口：ohos.permission.SWITCH_MEDIA_APP</p>
     *
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onChange(EventSourceType eventSource);

    /**
     * 跳转到某个进度播放
     * <p>JumpTo申请批量接口：ohos.permission.SEEK_MEDIA</p>
     *
     * @param currentPosition 进度秒
     * @param skipDirection +0快进-1快退
     * @param eventSource 多媒体来源
     * @return 处理结果，0-成功；1-失败
     */
    int onSeek(int currentPosition, int skipDirection, EventSourceType eventSource);

    /**
     * 应用通过自定义action控制应用
     * <p>QuickAction申请批量接口：ohos.permission.CONId_ONTROL_APP</p>
     *
     * @param action 动作名称
     * @param content QuickAction中的内容
     * @return 处理结果，0-成功；1-失败
     */
    int onMediaCustomAction(String action, String content);

    /**
     * 获取当前播放的多媒体信息
     * <p>GetMediaInfo申请批量接口：ohos.permission.CONId_ONTROL_APP</p>
     *
     * @param eventSource 多媒体来源
     * @return mediaInfo对象，错误返回null
     */
    MediaInfo onGetMediaInfo(EventSourceType eventSource);

    /**
     * 获取当前播放状态信息
     * <p>GetPlayState申请批量接口：ohos.permission.CONId_ONTROL_APP</p>
     *
     * @param eventSource 多媒体来源
     * @return playStatusState对象，错误返回null
     */
    PlayStatusType onGetPlayingStatusInfo(EventSourceType eventSource);

    /**
     * 播放特定内容申请批量接口：ohos.permission.SEND_MEDIA_CMD
     *
     * @param playWithContent 包含albumId、artistId、category、singerId、sheetId、songId、songName、pageName、pageInfo这9个属性，dte随时可能增加新的字段。
     * @return int 处理结果，0-成功；1-失败
     */
    int onPlayWithContent(Map<String, String> playWithContent);
}
