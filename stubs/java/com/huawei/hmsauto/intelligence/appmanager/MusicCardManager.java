package com.huawei.hmsauto.intelligence.appmanager;

import android.content.Context;

import com.huawei.hmsauto.intelligence.dto.MusicAppDTO;
import com.huawei.hmsauto.intelligence.exception.DteRemoteException;
import com.huawei.hmsauto.intelligence.utils.MediaInfo;
import com.huawei.hmsauto.intelligence.utils.PlayStatusType;

import java.util.List;

/**
 * 音乐卡片管家提供能力，推荐卡片的扫描、连接、获取当前播放应用的媒体信息能力
 *
 */
public class MusicCardManager {
    /**
     * 注册回调
     *
     * @param callback 回调接口
     * @throws DteRemoteException DteRemoteException
     */
    public void registerMusicCardCallback(MusicCardCallback callback) throws DteRemoteException {
        // The callback is not registered, so none of the MusicCardCallback methods can be invoked
        // as a result of this call.
        throw new RuntimeException("stub");
    }

    /**
     * 通过音乐应用的包名和歌单的位置，播放歌曲
     * <p>tart media application申请批量接口：ohos.permission.SEND_MEDIA_CMD</p>
     *
     * @param bundleName 设备上正在播放的app的包名
     * @param itemIndex 歌单的位置
     * @return 调用结果，0-成功；1-失败
     * @throws DteRemoteException DTE异常
     */
    public int playMusicWithApp(String bundleName, int itemIndex) throws DteRemoteException {
        // bundleName and itemIndex are not validated, so a negative index or unknown package ends
        // the same way as valid input: with a thrown RuntimeException.
        throw new RuntimeException("stub");
    }

    /**
     * 获取passthrough的列表音乐应用程序，该应用程序与目标设备连接以获取适当的音乐应用程序列表并显示在音乐卡片中。
     * <p>Intent</p>
     * <p>com.huawei.hiai.action.SET_MEDIA_CONNECTION:调用此Intent可通过QC或KIT扫描并在不同设备之间连接某些应用程序</p>
     * <p>参数</p>
     * <p>扫描和连接应用程序的相关信息</p>
     * <p>packageList:HashMap<Integer, List<MediaAppDTO>>类型，需要扫描和连接不同设备的应用包。</p>
     *
     * @return packageList mediaAPPList
     * @throws DteRemoteException DteRemoteException
     */
    public List<MusicAppDTO> getMusicApps() throws DteRemoteException {
        // No list is built or returned, not even an empty one; the unchecked RuntimeException
        // escapes before any scan or connection.
        throw new RuntimeException("stub");
    }

    /**
     * 获取当前播放的应用信息
     * <p>Intent</p>
     * <p>openharmony.ohos.dtemanager.application.media.MUSIC_APP_AVAILABLE_STATE_CHANGED:通知音乐应用程序可用性的变化</p>
     * <p>参数</p>
     * <p>音乐的相关信息</p>
     * <ul>
     * <li>bundleName- 音乐应用程序的包名称。</li>
     * <li>musicPlayerCount- 用于播放音乐的应用程序的数量。<br>
     * 1。 如果该值为0，则没有应用程序播放音乐。<br>
     * 2. 如果该值为1，则只有一个应用程序播放音乐，默认情况下bundleName是当前的播放音乐应用程序。<br>
     * 3. 如果该值大于1，则有多个应用同时播放音乐，那么bundleName就是第一个应用程序。</li>
     * </ul>
     * 2.如果没有应用尝试通过目标设备播放音乐，请注意此Intent的使用次序:
     * <ul>
     * <li>1. getMusicApps</li>
     * <li>com.huawei.hiai.action.SET_MEDIA_CONNECTION</li>
     * <li>openharmony.ohos.dtemanager.application.media.MUSIC_APP_AVAILABLE_STATE_CHANGED</li> 而不是相反。
     * </ul>
     *
     * @return 当前播放的多媒体信息
     * @throws DteRemoteException DteRemoteException
     */
    public MediaInfo getMediaInfo() throws DteRemoteException {
        // The order getMusicApps, then SET_MEDIA_CONNECTION, then
        // MUSIC_APP_AVAILABLE_STATE_CHANGED described above is not checked here; every call throws
        // RuntimeException, so no MediaInfo and no null is ever returned.
        throw new RuntimeException("stub");
    }

    /**
     * 设置当前播放的多媒体控制
     * <p>GetMediaControl申请批量接口：ohos.permission.CONId_ONTROL_APP</p>
     *
     * @param playStatusState 具体含义为playMenu树表中值
     * <p>0 停止</p>
     * <p>1 暂停</p>
     * <p>2 播放</p>
     * @return 调用结果，0-成功；1-失败
     * @throws DteRemoteException DTE异常
     */
    public int setMediaControlStatus(PlayStatusType playStatusState) throws DteRemoteException {
        // Status values 0, 1 and 2 all lead to the same thrown exception; no 0 or 1 result is
        // returned.
        throw new RuntimeException("stub");
    }

    /**
     * 设置播放下一首
     * <p>GetPlayState申请批量接口：ohos.permission.CONId_ONTROL_APP</p>
     *
     * @return 调用结果，0-可以调用；1-不能调用
     * @throws DteRemoteException DTE异常
     */
    public int setNextMedia() throws DteRemoteException {
        // The documented 0 or 1 answer is never given; callers must handle the RuntimeException.
        throw new RuntimeException("stub");
    }

    /**
     * 设置播放上一首
     * <p>GetPlayState申请批量接口：ohos.permission.CONId_ONTROL_APP</p>
     *
     * @return 调用结果，0-可以调用；1-不能调用
     * @throws DteRemoteException DTE异常
     */
    public int setPreviousMedia() throws DteRemoteException {
        // This behaves the same as setNextMedia: it throws before any command is sent.
        throw new RuntimeException("stub");
    }

    /**
     * 获取当前播放信息
     * <p>GetPlayState申请批量接口：ohos.permission.CONId_ONTROL_APP</p>
     *
     * @return playStatusState 具体含义为status
     * @throws DteRemoteException DTE异常
     */
    public String getMediaControlStatus() throws DteRemoteException {
        // No status string is returned, so callers parsing it never run.
        throw new RuntimeException("stub");
    }

    /**
     * 获取唯一实例对象
     *
     * @param context context
     * @return 唯一实例对象
     */
    protected static MusicCardManager getInstance(Context context) {
        // The context is ignored, and no single shared instance exists, because the call always
        // throws.
        throw new RuntimeException("stub");
    }
}
