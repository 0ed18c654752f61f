/*
 * Only listener types here; the library interface also declares playback methods.
 */
package tv.danmaku.ijk.media.player;

import java.util.List;

/**
 * Stand-in for the live video player's interface: the listeners CCLive sets.
 */
public interface IMediaPlayer {
	interface OnRequestUpdateTexture {
		void onRequestUpdateTexture();
	}

	interface onGetVbrListListener {
		void setVbrList(List<String> vbrList, String str);
	}

	interface onNotifyIsFreeStreamListener {
		void notifyIsFreeStream(int isFree);
	}

	interface OnBufferingUpdateListener {
		void onBufferingUpdate(IMediaPlayer mp, int bufferTime);
	}

	interface OnErrorListener {
		boolean onError(IMediaPlayer mp, int what, int extra);
	}

	interface OnCompletionListener {
		void onCompletion(IMediaPlayer mp);
	}

	interface onReportStatics {
		void reportHttpStatics(String statics);
	}

	interface OnPreparedListener {
		void onPrepared(IMediaPlayer mp);
	}
}
