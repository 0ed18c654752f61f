/*
 * Relays FFT data arrays to one registered callback through a single shared instance. onFftData
 * drops the data while no callback is set, and a native method returns a handle for a given
 * session id.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

public class CCMiniFftAnalyzeManager
{
    private static CCMiniFftAnalyzeManager _instance = new CCMiniFftAnalyzeManager();
    private FftDataCallback                _cb;

    public static CCMiniFftAnalyzeManager getInstance()
    {
        return _instance;
    }

    private CCMiniFftAnalyzeManager()
    {}

    public interface FftDataCallback
    {
        void onGetData(int[] fftData);
    }

    public void setFftAnalyzeCallback(FftDataCallback cb)
    {
        _cb = cb;
    }

    public void onFftData(int[] fftData)
    {
        if(_cb != null) {
            _cb.onGetData(fftData);
        }
    }

    public native long getNativeFftCallback(int sessionId);
}
