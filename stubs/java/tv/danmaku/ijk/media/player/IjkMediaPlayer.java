/*
 * Each playback call only sets the state string to started, paused, stopped or released, where the
 * library's player drives its native decoder instead.
 */
package tv.danmaku.ijk.media.player;

import android.app.Activity;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the live video player (a native decoder and streaming client that is not here). It
 * plays nothing: it records what it is asked, and its listeners are public so that a test or try
 * can fire the player's events.
 */
public class IjkMediaPlayer implements IMediaPlayer {
	public OnRequestUpdateTexture onRequestUpdateTexture;
	public onGetVbrListListener onGetVbrListListener;
	public onNotifyIsFreeStreamListener onNotifyIsFreeStreamListener;
	public OnBufferingUpdateListener onBufferingUpdateListener;
	public OnErrorListener onErrorListener;
	public OnCompletionListener onCompletionListener;
	public onReportStatics onReportStatics;
	public OnPreparedListener onPreparedListener;

	public int devMode, textureId, hardDecodeTexture, loopCount, muted, frameDrop, textureUpdates;
	public boolean mediaCodecEnabled, logEnabled;
	public float leftVolume, rightVolume;
	public long position, duration;
	public int videoWidth, videoHeight;
	public String source, state = "idle", openedCCApp;
	public final Map<String, String> codecOptions = new LinkedHashMap<>();

	/** The name of the device's first H.264 decoder, "" when it has none. */
	public static String getPreferH264Decoder() {
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (info.isEncoder()) continue;
			for (String type : info.getSupportedTypes()) {
				if (type.equalsIgnoreCase("video/avc")) return info.getName();
			}
		}
		return "";
	}

	public void setDevMode(int mode) { devMode = mode; }
	public void setOnReUpdateTextureListener(OnRequestUpdateTexture l) { onRequestUpdateTexture = l; }
	public void setOnGetVbrListListener(onGetVbrListListener l) { onGetVbrListListener = l; }
	public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener l) { onNotifyIsFreeStreamListener = l; }
	public void setOnBufferingUpdateListener(OnBufferingUpdateListener l) { onBufferingUpdateListener = l; }
	public void setOnErrorListener(OnErrorListener l) { onErrorListener = l; }
	public void setOnCompletionListener(OnCompletionListener l) { onCompletionListener = l; }
	public void setOnReportStatics(onReportStatics l) { onReportStatics = l; }
	public void setOnPreparedListener(OnPreparedListener l) { onPreparedListener = l; }
	public void setHardDecodeTexture(int texture) { hardDecodeTexture = texture; }
	public void setMediaCodecEnabled(boolean enabled) { mediaCodecEnabled = enabled; }
	public void setTextureId(int texture) { textureId = texture; }
	public void setLoopLocalFileNumber(int count) { loopCount = count; }
	public void setMuted(int mute) { muted = mute; }
	public void setLogEnabled(boolean enabled) { logEnabled = enabled; }
	public void setAvCodecOption(String option, String value) { codecOptions.put(option, value); }
	public void setFrameDrop(int enable) { frameDrop = enable; }
	public void setVolume(float left, float right) { leftVolume = left; rightVolume = right; }
	public void OpenCCApp(Activity activity, String str) { openedCCApp = str; }
	public void updateTextureContent() { textureUpdates++; }

	public int StartPlay(String channelId, String vbrList, String defVbr, long playLinkIndex,
			String userDomain, String childChannelId, String extra, boolean flag) {
		source = "channel:" + channelId + " vbr:" + defVbr;
		state = "started";
		return 0;
	}

	public int StartPlay(String file) {
		source = "file:" + file;
		state = "started";
		return 0;
	}

	public void start() { state = "started"; }
	public void pause() { state = "paused"; }
	public void stop() { state = "stopped"; }
	public void release() { state = "released"; }
	/**
	 * Only stores the position for getCurrentPosition to return; the library seeks the native
	 * player.
	 */
	public void seekTo(long msec) { position = msec; }
	public long getCurrentPosition() { return position; }
	/**
	 * These return fields that nothing here sets, so they stay 0 unless assigned directly; the
	 * library reports the loaded media.
	 */
	public long getDuration() { return duration; }
	public int getVideoWidth() { return videoWidth; }
	public int getVideoHeight() { return videoHeight; }
}
