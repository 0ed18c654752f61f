/*
 * Starts the game's channel and checks that the "download" SDK logged its init code 2 under the
 * "UniSDK Mgr" tag. It then checks that the session and uid it reports depend on LOGIN_STAT, and
 * that INNER_MODE_NO_PAY reads 1.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.netease.messiah.ChannelTest;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkDownloadTest {

    @Test
    public void initAnswersItsCodeAndLoginStateFollowsTheProps() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelTest.start(activity);
        boolean initDone = false;
        // Any exact match among all entries under the tag counts.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UniSDK Mgr")) {
            initDone |= item.msg.equals("finishInit download: 2");
        }
        assertTrue(initDone);

        // If no SDK has the "download" channel, this stays null and the test fails on the next
        // call; if several match, the last one wins.
        SdkBase download = null;
        for (SdkBase sdk : SdkMgr.all()) {
            if (sdk.getChannel().equals("download")) {
                download = sdk;
            }
        }
        download.setPropStr("UIN", "u1");
        download.setPropStr("SESSION", "s1");
        // UIN and SESSION are set, but until LOGIN_STAT is 1 the SDK reports "not_login" and an
        // empty uid.
        assertEquals("not_login", download.getLoginSession());
        assertEquals("", download.getLoginUid());
        download.setPropInt("LOGIN_STAT", 1);
        assertEquals("s1", download.getLoginSession());
        assertEquals("u1", download.getLoginUid());
        // The default of 0 is not used, so the SDK has set this prop itself.
        assertEquals(1, download.getPropInt("INNER_MODE_NO_PAY", 0));
    }
}
