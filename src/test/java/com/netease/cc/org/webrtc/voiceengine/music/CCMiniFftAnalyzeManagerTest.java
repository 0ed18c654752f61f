/*
 * Checks that CCMiniFftAnalyzeManager's shared instance hands each FFT frame to the callback set
 * through setFftAnalyzeCallback, and that a frame arriving before any callback is set does not
 * throw.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCMiniFftAnalyzeManagerTest {
    @Test
    public void voiceLibraryFramesReachTheRegisteredCallback() {
        // A one-element array lets the anonymous callback store what it receives.
        final int[][] got = new int[1][];
        CCMiniFftAnalyzeManager manager = CCMiniFftAnalyzeManager.getInstance();
        manager.onFftData(new int[] {9});
        manager.setFftAnalyzeCallback(new CCMiniFftAnalyzeManager.FftDataCallback() {
            @Override
            public void onGetData(int[] fftData) {
                got[0] = fftData;
            }
        });
        manager.onFftData(new int[] {1, 2, 3});
        assertArrayEquals(new int[] {1, 2, 3}, got[0]);
    }
}
