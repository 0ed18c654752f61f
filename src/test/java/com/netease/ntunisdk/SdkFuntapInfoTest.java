/*
 * Tests for the Funtap profile plug-in against a local FuntapProfileServer, whose URL replaces
 * Const.domain before the channel starts. call() sends a methodId, a uid and the token "t0", waits
 * only for methods starting with "check", and returns result.status of the new answer, or -1 if
 * none came. RegisterActivity's WebView is checked for the profile URL and the bearer header.
 * Closing the page answers status 0, and leaving it for the store page answers 1.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.netease.funtap.info.Const;
import com.netease.funtap.info.FuntapProfileServer;
import com.netease.funtap.info.R;
import com.netease.funtap.info.RegisterActivity;
import com.netease.messiah.ChannelTest;
import com.netease.ntunisdk.base.SdkMgr;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SdkFuntapInfoTest {
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private FuntapProfileServer server;
    private Activity activity;

    @Before
    public void startGame() throws Exception {
        // As the checks below show, the uid "done" answers status 1 and any other uid answers 0.
        server = new FuntapProfileServer("done");
        // Set before the channel starts, so the plug-in talks to the local server.
        Const.domain = server.url();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelTest.start(activity);
        SdkMgr.extendListener = answers::add;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private int call(String method, String uid) throws Exception {
        // The position, counted from 1, of the answer this call is expected to add.
        int count = answers.size() + 1;
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"" + method + "\",\"uid\":\"" + uid + "\",\"token\":\"t0\"}");
        // Only check methods are awaited, up to 250 rounds of 20 ms real time and 50 ms of looper
        // time; other methods return at once.
        for (int i = 0; i < 250 && answers.size() < count && method.startsWith("check"); i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // -1 when no new answer arrived, otherwise the status of the newest answer.
        return answers.size() < count ? -1 : status(count - 1);
    }

    private int status(int index) throws Exception {
        return new JSONObject(answers.get(index)).getJSONObject("result").getInt("status");
    }

    @Test
    public void checkAnswersTheServersStatus() throws Exception {
        assertEquals(1, call("checkFuntapInfo", "done"));
        assertEquals(0, call("checkFuntapInfo", "new"));
        server.stop();
        // With the server gone, the plug-in still answers, with status 999.
        assertEquals(999, call("checkFuntapInfo", "done"));
    }

    @Test
    public void registerOpensTheProfilePage() throws Exception {
        call("showRegisterDialog", "new");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();
        WebView web = page.findViewById(R.id.ngfuntap_info);
        ShadowWebView shadowWeb = shadowOf(web);
        // The uid sits in the path, the platform is the query, and the token goes into an
        // Authorization bearer header.
        assertEquals(server.url() + "/user/profile/new/update?os=android", shadowWeb.getLastLoadedUrl());
        assertEquals("Bearer t0", shadowWeb.getLastAdditionalHttpHeaders().get("Authorization"));
        page.onBackPressed();
        assertEquals(0, status(0));
        assertTrue(page.isFinishing());

        // registerFuntapInfo asks the server first; an incomplete profile opens the page.
        call("registerFuntapInfo", "new");
        for (int i = 0; i < 250 && (opened = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        page = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();
        web = page.findViewById(R.id.ngfuntap_info);
        // Simulates the page moving to the store URL, which answers status 1 as the second answer
        // and closes the page.
        shadowOf(web).getWebViewClient().onPageStarted(web, server.url() + "/store?os=android", null);
        assertEquals(1, status(1));
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageWithoutUidFinishesWithoutLoading() {
        // Without a uid the page finishes in setup, and its WebView is never inflated.
        RegisterActivity page = Robolectric.buildActivity(RegisterActivity.class, new Intent()).setup().get();
        assertTrue(page.isFinishing());
        assertNull(page.findViewById(R.id.ngfuntap_info));
    }
}
