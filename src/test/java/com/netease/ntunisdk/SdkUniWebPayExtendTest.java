/*
 * Drives the unipay extend call through SdkMgr under Robolectric and checks its two outputs: the
 * extend calls received by a fake plug-in added to SdkMgr's static plugins list, and the orders
 * passed to orderListener. Setup builds a fresh activity, hands it to ChannelTest.start and
 * installs both hooks. Each test then sets the pay-limit properties and calls unipay(), and
 * payPages() picks the page-opening calls out of everything received.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import com.netease.messiah.ChannelTest;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.utils.Crypto;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkUniWebPayExtendTest {
    /**
     * Every JSON the fake plug-in receives, in arrival order; it grows over all unipay calls in
     * one test, so page counts are cumulative.
     */
    private final List<JSONObject> opened = new ArrayList<>();
    /**
     * Orders in arrival order; tests index them by the call that produced them, and a let-through
     * call adds none.
     */
    private final List<OrderInfo> orders = new ArrayList<>();
    private Activity activity;
    private PayLimitServer server;

    @Before
    @SuppressWarnings("unchecked")
    public void startGame() throws Exception {
        // The tests expect this text in the refusal dialog, and expect role "young" to be refused
        // and "adult" to be let through.
        server = new PayLimitServer("You have reached this month's spending limit.", "young");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelTest.start(activity);
        SdkMgr.orderListener = orders::add;
        // Hears what the host is handed to open, as its web view would.
        Field plugins = SdkMgr.class.getDeclaredField("plugins");
        // plugins is private and static, hence setAccessible and get(null).
        plugins.setAccessible(true);
        ((List<SdkBase>) plugins.get(null)).add(new SdkBase(activity) {
            @Override
            public void extendFunc(String json) {
                try {
                    opened.add(new JSONObject(json));
                } catch (Exception e) {
                    // extendFunc declares no checked exception, so a bad JSON string surfaces as
                    // an unchecked error.
                    throw new AssertionError(e);
                }
            }
        });
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void unipay(String roleId) {
        // roleId is spliced in raw, so it must hold no quote or backslash.
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"unipay\",\"gameId\":\"g1\",\"roleId\":\"" + roleId
                + "\",\"serverId\":\"7\",\"goodsId\":\"gem60\",\"accountId\":\"a1\"}");
        // Runs what unipay posted to the main looper, so its results are in place before the test
        // asserts.
        shadowOf(activity.getMainLooper()).idle();
    }

    private List<JSONObject> payPages() throws Exception {
        List<JSONObject> pages = new ArrayList<>();
        for (JSONObject json : opened) {
            if (json.getString("methodId").equals("NGWebViewOpenURL")) {
                pages.add(json);
            }
        }
        return pages;
    }

    @Test
    public void unipayHandsTheSignedPayUrlToTheHost() throws Exception {
        // Signed with the game's client key; the role's '>' puts a '+' into the Base64.
        SdkMgr.getInst().setPropStr("JF_LOG_KEY", "client-key");
        unipay(">adult");
        // get(0) throws and fails the test if no page was opened.
        Uri page = Uri.parse(payPages().get(0).getString("URLString"));
        assertEquals("/payment/index.html", page.getPath());
        String params = page.getQueryParameter("params");
        assertTrue(params, params.contains("+"));
        // The sign must be the HMAC-SHA256 of params as decoded from the URL, under the key set
        // above, so the '+' has to survive the URL's encoding.
        assertEquals(Crypto.hmacSHA256Signature("client-key", params), page.getQueryParameter("sign"));
        JSONObject paid = new JSONObject(new String(Base64.decode(params, Base64.NO_WRAP), "UTF-8"));
        assertEquals(">adult", paid.getString("roleId"));
        assertEquals("gem60", paid.getString("goodsId"));
        assertTrue(orders.isEmpty());
    }

    @Test
    public void payLimitRefusalShowsTheTipsAndReportsTheOrderRefused() throws Exception {
        SdkMgr.getInst().setPropInt("UNISDK_PAY_LIMIT_ENABLE", 1);
        SdkMgr.getInst().setPropStr("UNISDK_PAY_LIMIT_URL", server.url());
        unipay("young");
        assertEquals(0, payPages().size());
        // The refused call opens no page and reports status 3, the value the third test also
        // expects for a refusal with empty tips.
        assertEquals(3, orders.get(0).getOrderStatus());
        TextView tips = (TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("You have reached this month's spending limit.", tips.getText().toString());
        unipay("adult");
        assertEquals(1, payPages().size());
        // The adult call opens a page and adds no order.
        assertEquals(1, orders.size());
    }

    @Test
    public void aRefusalWithoutTipsNoServerOrAnAnswerNotJsonOpensNoPage() throws Exception {
        SdkMgr.getInst().setPropInt("UNISDK_PAY_LIMIT_ENABLE", 1);
        unipay("young");
        // With the check on but no UNISDK_PAY_LIMIT_URL set in this test, the order ends with
        // status 6.
        assertEquals(6, orders.get(0).getOrderStatus());
        server.stop();
        server = new PayLimitServer("", "young");
        SdkMgr.getInst().setPropStr("UNISDK_PAY_LIMIT_URL", server.url());
        unipay("young");
        assertEquals(3, orders.get(1).getOrderStatus());
        assertEquals(0, payPages().size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An answer that is not JSON ends the order too.
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        busy.createContext("/", ex -> {
            // Length 0 makes the body chunked, of unknown size.
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write("<html>busy</html>".getBytes("UTF-8"));
            ex.close();
        });
        busy.start();
        SdkMgr.getInst().setPropStr("UNISDK_PAY_LIMIT_URL", "http://127.0.0.1:" + busy.getAddress().getPort() + "/");
        unipay("adult");
        busy.stop(0);
        assertEquals(6, orders.get(2).getOrderStatus());
        assertEquals(0, payPages().size());
    }
}
