/*
 * Wraps one IjkMediaPlayer for a native engine. The engine calls initialize to publish this object
 * as the static instance and register with native code. It then calls StartLive or
 * StartLiveWithLocalVideo to build the player and bind it to a GL texture. Player callbacks become
 * "android:..." strings sent to the native OnNotify, and quality lists go to OnVbrsUpdate. The
 * texture callback only sets the static updated flag, which UpdateFrame later consumes to pull the
 * frame into the texture. StopLive tears the player down so a new start is allowed.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.CCMsgSdk.CCMsgSdk;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCLive
{
	/**
	 * Set at construction. Both start methods return 0 while it is null, and OpenCCApp passes it
	 * to the player.
	 */
	private Activity mActivity = null;
	/**
	 * Set only by initialize, so getInstance logs and returns null until initialize has run; a
	 * later initialize on another object replaces it.
	 */
	public static CCLive instance = null;
	/**
	 * Frame-ready flag shared by the texture callback and UpdateFrame. Being static, it is one
	 * flag for all CCLive objects.
	 */
	public static boolean updated = false;
	
	/**
	 * Null means no playback. A non-null value makes both start methods return 0 until StopLive
	 * releases it.
	 */
	public IjkMediaPlayer mPlayer = null; 
	/**
	 * Stored here so a SetLoopCount made before StartLiveWithLocalVideo still reaches the new
	 * player.
	 */
	public int mLoopCount = 1;

	/**
	 * Does no texture work itself; it only marks a frame as pending so the upload happens when
	 * UpdateFrame runs.
	 */
	private IMediaPlayer.OnRequestUpdateTexture mOnRequestRedraw= new IMediaPlayer.OnRequestUpdateTexture(){
		@Override
		public void onRequestUpdateTexture() {
			Log.e("Messiah CCLive", "onRequestUpdateTexture");
			updated = true;
		}
	};

	private IMediaPlayer.onGetVbrListListener mOnGetVideoUrlListener= new IMediaPlayer.onGetVbrListListener(){
		@Override
		public void setVbrList(List<String> vbrList, String str) {
			// joins the qualities with ';' and reports the first one as default
			String qulitys  = "";
			String defUrl = "";
			// For the list [a, b, c] this builds "a;b;c" with defUrl "a". An empty list skips the
			// loop and sends both values unchanged.
			for (int i = 0; i < vbrList.size(); i++){
				qulitys += vbrList.get(i);
				if (i < vbrList.size() - 1){
					qulitys += ";";
				}
				
				if (i == 0){
					defUrl = vbrList.get(0);
				}
			}
			OnVbrsUpdate(qulitys, defUrl);
		}

	};

	private IMediaPlayer.onNotifyIsFreeStreamListener mNotifyIsFreeStreamListener = new IMediaPlayer.onNotifyIsFreeStreamListener(){

		@Override
		public void notifyIsFreeStream(int isFree) {
			// Messages share the "android:<kind>:<value>" shape; for example, a free flag of 1
			// gives "android:netfree:1".
			OnNotify("android:netfree:"+isFree);
		}
	};

	private IMediaPlayer.OnBufferingUpdateListener mBufferingUpdateListener = new IMediaPlayer.OnBufferingUpdateListener()
	{
		@Override
		public void onBufferingUpdate(IMediaPlayer mp, int bufferTime){
			OnNotify("android:buffer:"+bufferTime);
		}
	};

	private IMediaPlayer.OnErrorListener mErrorListener = new IMediaPlayer.OnErrorListener(){
		@Override
		public boolean onError(IMediaPlayer mp, int what, int extra) {
			Log.e("Messiah CCLive", "OnErrorListener : " + what + ":" + extra);
			OnNotify("android:error:"+what+":"+extra);
			// Returning true reports the error as handled to the player.
			return true;
		}
	};

	private IMediaPlayer.OnCompletionListener mCompListener = new IMediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(IMediaPlayer mp) {
			OnNotify("android:finish:1");
		}
	};
	
	private IMediaPlayer.onReportStatics mReportStaics = new IMediaPlayer.onReportStatics(){
		@Override
		public void reportHttpStatics(String statics) {
			OnNotify("android:url:" + statics);
		}
	};

	private IMediaPlayer.OnPreparedListener mPrepareListener = new IMediaPlayer.OnPreparedListener(){
		@Override
		public void onPrepared(IMediaPlayer mp) {
			OnNotify("android:prepare");
		}
	};

	public native static void OnVbrsUpdate(String rate, String url);
	public native static void OnNotify(String msg);

	public native static void NativeRegisterClass();

	/**
	 * Creates nothing, so callers must handle null before initialize has run.
	 */
	public static CCLive getInstance(){
		if (instance == null){
			Log.e("Messiah CCLive", "instance is null");
		}
		return instance;
	}

	public CCLive(Activity activity){
		mActivity = activity;	
	}

	public void initialize(){
		// The instance is in place before native registration runs.
		instance = this;
		NativeRegisterClass();
	}

	public void onDestroy(){
		StopLive();
	}

	public boolean IsSupportHardDec(){
		String decoder = IjkMediaPlayer.getPreferH264Decoder();
		if (decoder == null) {
			Log.e("Messiah CCLive", "IsSupportHardDec: "+"null");
			return false;
		}
		Log.e("Messiah CCLive", "IsSupportHardDec: "+decoder);
		// An empty decoder name counts as no hardware support, the same as null.
		return !decoder.equals("");
	}

	// nFlags is accepted but not used
	public int StartLive( String channelid, String vbrlist, String defvbr,
			String userDomain, String childChannelId, String extra,
			long playlinkindex, int textureId, int nFlags,
			boolean useOES){
		// Returns 1 once StartPlay is called, whatever nRes is (it is only logged). Returns 0 with
		// no activity, an existing player, or an exception.
		if (mActivity == null){
			return 0;
		}
		try{
			if (mPlayer != null){
				return 0;
			}

			Log.e("Messiah CCLive", "StartLive Begin : "+textureId);
			mPlayer = new IjkMediaPlayer();
			mPlayer.setDevMode(0);
			mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
			mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
			mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
			mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mPlayer.setOnErrorListener(mErrorListener);
			mPlayer.setOnCompletionListener(mCompListener);
			mPlayer.setOnReportStatics(mReportStaics);
			mPlayer.setOnPreparedListener(mPrepareListener);

			// With useOES the texture goes to hardware decoding with MediaCodec on; otherwise it
			// is set as a plain texture with MediaCodec off.
			if (useOES){
				mPlayer.setHardDecodeTexture(textureId);
				mPlayer.setMediaCodecEnabled(true);
				Log.e("Messiah CCLive", "StartLive OES");
			} else {
				mPlayer.setTextureId(textureId);
                mPlayer.setMediaCodecEnabled(false);
                Log.e("Messiah CCLive", "StartLive Not OES");
			}

			int nRes = mPlayer.StartPlay(channelid, vbrlist, defvbr, playlinkindex,
					userDomain, childChannelId, extra, false);
			Log.e("Messiah CCLive", "StartLive Begin res : "+nRes);
			return 1;
		} catch(Exception e){
			Log.e("Messiah CCLive", "StartLive Failed");
			// Releases a partly built player and clears mPlayer so a later start is not blocked.
			StopLive();
			return 0;
		}
	}

	public int StartLiveWithLocalVideo(String fp, int textureId, boolean nUseOES){
		if (mActivity == null){
			return 0;
		}
		try{
			if (mPlayer != null){
				return 0;
			}

			Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin : "+fp);
			mPlayer = new IjkMediaPlayer();
			mPlayer.setDevMode(0);
			mPlayer.setOnReUpdateTextureListener(mOnRequestRedraw);
			mPlayer.setOnGetVbrListListener(mOnGetVideoUrlListener);
			mPlayer.setNotifyIsFreeStreamListener(mNotifyIsFreeStreamListener);
			mPlayer.setOnBufferingUpdateListener(mBufferingUpdateListener);
			mPlayer.setOnErrorListener(mErrorListener);
			mPlayer.setOnCompletionListener(mCompListener);
			mPlayer.setOnReportStatics(mReportStaics);

			// Applies the stored loop count before playback begins.
			mPlayer.setLoopLocalFileNumber(mLoopCount);
			if (nUseOES){
				mPlayer.setHardDecodeTexture(textureId);
				mPlayer.setMediaCodecEnabled(true);
				Log.e("Messiah CCLive", "StartLiveWithLocalVideo OES");
			} else{
                mPlayer.setTextureId(textureId);
                mPlayer.setMediaCodecEnabled(false);
                Log.e("Messiah CCLive", "StartLiveWithLocalVideo Not OES");
            }
			// Takes only the file path, unlike the channel form of StartPlay.
			int nRes = mPlayer.StartPlay(fp);
			Log.e("Messiah CCLive", "StartLiveWithLocalVideo Begin res : "+nRes);
			return 1;
		} catch(Exception e){
			Log.e("Messiah CCLive", "StartLiveWithLocalVideo Failed");
			StopLive();
			return 0;
		}
	}

	public boolean UpdateFrame(){
		// Both checks are needed: with no player there is nothing to update, and with no flag no
		// frame is pending. Clearing the flag before the upload keeps a callback that arrives
		// during updateTextureContent for the next call.
		if (mPlayer != null && updated){
			updated = false;
			mPlayer.updateTextureContent();
			return true;
		}
		return false;
	}

	public void MuteLive(int bMute){
		if (mPlayer != null){
			mPlayer.setMuted(bMute);
		}
	}

	public void SetLoopCount(int count){
		// Stored even with no player, so the next local-file start uses it.
		mLoopCount = count;
		if (mPlayer != null){
			mPlayer.setLoopLocalFileNumber(count);
		}

	}

	public void OpenCCApp(String str){
		if (mPlayer != null){
			mPlayer.OpenCCApp(mActivity, str);
		}
	}

	public void SetLogEnable(boolean val){
		if (mPlayer != null){
			mPlayer.setLogEnabled(val);
		}
	}

	/**
	 * The size and position getters return 0 while no player exists.
	 */
	public int GetVideoHeight(){
		if (mPlayer != null ){
			return mPlayer.getVideoHeight();
		}
		return 0;
	}

	public double GetCurrentPosition(){
		if (mPlayer != null){
			return mPlayer.getCurrentPosition();
		}
		return 0;
	}

	public int GetVideoWidth(){
		if (mPlayer != null){
			return mPlayer.getVideoWidth();
		}
		return 0;
	}

	public void StopLive(){
		if (mPlayer != null){
			// Detaching these listeners before stop and release keeps teardown from setting
			// updated or sending quality, free-stream or error reports.
			mPlayer.setOnReUpdateTextureListener(null);
			mPlayer.setOnGetVbrListListener(null);
			mPlayer.setNotifyIsFreeStreamListener(null);
			mPlayer.setOnErrorListener(null);
			mPlayer.stop();
			mPlayer.release();
			// Clearing mPlayer lets a following StartLive or StartLiveWithLocalVideo proceed.
			mPlayer = null;
			Log.e("Messiah CCLive", "StopLive");
		}
	}

	public void Pause( int bPause){
		if (mPlayer == null){
			return;
		}
		// 0 resumes playback; any other value pauses.
		if ( bPause == 0 ){
			mPlayer.start();
		} else{
			mPlayer.pause();
		}
	}

	// progress is a fraction of the total duration
	public void Seek( float progress ){
		if (mPlayer == null){
			return;
		}
		double duration = mPlayer.getDuration();
		// For example, a duration of 120000 with progress 0.25 seeks to 30000. The long cast
		// truncates any fraction toward zero.
		long seekTime = (long)((duration)*progress);
		mPlayer.seekTo(seekTime);
	}

	public void SetVolume( float volume ){
		if (mPlayer == null){
			return;
		}
		// The same volume goes to both the left and right channels.
		mPlayer.setVolume(volume, volume);
	}

	public void SetAvCodecOption( String option, String value  ){
		if (mPlayer == null){
			return;
		}
		mPlayer.setAvCodecOption(option, value);
	}

	public void SetFrameDrop( int enable  ){
		if (mPlayer == null){
			return;
		}
		mPlayer.setFrameDrop(enable);
	}

	public int ControlLiveMsg( String msg, int nTime ){
		// Independent of mPlayer, so it works with or without playback.
		return CCMsgSdk.shareInstance().control(msg, nTime);
	}

	public Object[] FetchMessage( ){
		List<?> res =  CCMsgSdk.shareInstance().fetchMessage();
		// The SDK's list is returned as a plain Object array.
		return res.toArray();
	}

	public int ControlLiveData( String msg ){
		// Static SDK call that does not touch the player.
		return CCLiveDataSdk.control(msg);
	}

	public String GetLiveData( ){
		return CCLiveDataSdk.getData();
	}

	/**
	 * Lifecycle pause and resume call pause and start directly, so onResume restarts playback even
	 * if Pause(1) had paused it before.
	 */
	public void onPause(){
		if (mPlayer == null){
			return;
		}
		mPlayer.pause();
	}

	public void onResume(){
		if (mPlayer == null){
			return;
		}
		mPlayer.start();
	}
}
