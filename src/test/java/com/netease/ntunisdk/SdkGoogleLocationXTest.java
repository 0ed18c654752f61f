/*
 * Tests for the google_location plug-in with a shadowed Geocoder, a ShadowLocationManager that
 * feeds fixes, and a local LbsServer reached through the UNISDK_LBS_URL prop. locate() grants both
 * location permissions, calls the plug-in, waits until it has a GPS request, and simulates a fix
 * at 50.8, -1.1 before waiting for the answer by methodId. The tests cover the permission state,
 * location with address, isolation between successive request timeouts, denial, nearby queries and
 * request info built without sending.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.netease.messiah.Channel;
import com.netease.messiah.ChannelTest;
import com.netease.ntunisdk.base.SdkMgr;

import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SdkGoogleLocationXTest.Places.class)
public class SdkGoogleLocationXTest {
    /** The device's geocoder: the addresses it finds for any point. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static so the shadow instances can see it; startGame resets it, and it is returned for
         * any point and any max.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return found;
        }
    }

    /**
     * Both permissions are granted or denied together, so a denial reports two of them.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private Activity activity;
    private Channel channel;
    private ShadowLocationManager locations;
    private LbsServer server;

    @Before
    public void startGame() throws Exception {
        server = new LbsServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = ChannelTest.start(activity);
        SdkMgr.extendListener = answers::add;
        // Set after the channel starts and before any call; USERINFO_UID feeds the roleid in the
        // request info.
        SdkMgr.getInst().setPropStr("UNISDK_LBS_URL", server.url());
        SdkMgr.getInst().setPropStr("USERINFO_UID", "me");
        locations = shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE));
        // Enabled so the plug-in's request lands on the GPS provider, which the waits below watch.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "1 Harbour Road, Portsmouth");
        Places.found = List.of(address);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Up to 250 rounds of 20 ms real sleep and 20 ms of looper time; each stored string is parsed,
     * and the match is removed so a repeated methodId waits for its next answer.
     */
    private JSONObject answer(String methodId) throws Exception {
        for (int i = 0; i < 250; i++) {
            for (String answer : answers) {
                if (new JSONObject(answer).optString("methodId").equals(methodId)) {
                    answers.remove(answer);
                    return new JSONObject(answer);
                }
            }
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        throw new AssertionError("no " + methodId + " in " + answers);
    }

    /** Calls the plug-in, waits for its location request and gives the device's fix. */
    private JSONObject locate(String call, String methodId) throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        SdkMgr.getInst().ntExtendFunc(call);
        // Waits in real time until a GPS request is registered, so the fix below reaches a
        // listener instead of being dropped.
        for (int i = 0; i < 250 && locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(20);
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(50.8);
        fix.setLongitude(-1.1);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
        return answer(methodId);
    }

    @Test
    public void lbsAuthorizationAnswersThePermissionState() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"lbsAuthorization\"}");
        // Without the permissions it answers 0 at once, with no request.
        assertEquals(0, answer("lbsAuthorization").getInt("isLBSAuthorization"));
        shadowOf(activity.getApplication()).grantPermissions(LOCATION);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"lbsAuthorization\"}");
        JSONObject granted = answer("lbsAuthorization");
        assertEquals(1, granted.getInt("isLBSAuthorization"));
        assertEquals("google_location", granted.getString("channel"));
    }

    @Test
    public void getLocationAnswersTheFixWithItsAddress() throws Exception {
        JSONObject location = locate("{\"methodId\":\"getLocation\"}", "getLocation").getJSONObject("location");
        assertEquals(50.8, location.getDouble("lat"), 1e-9);
        assertEquals(-1.1, location.getDouble("log"), 1e-9);
        // "log" holds the longitude, and addr is the first address line from Places.found.
        assertEquals("1 Harbour Road, Portsmouth", location.getString("addr"));
    }

    @Test
    public void anEarlierRequestsCutOffDoesNotEndTheNextRequest() throws Exception {
        locate("{\"methodId\":\"getLocation\"}", "getLocation");
        // The second request starts 3 s after the first; another 2.5 s makes 5.5 s since the first
        // request but only 2.5 s since the second.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(3));
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getLocation\"}");
        for (int i = 0; i < 250 && locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Past the first request's 5 s, not the second's: the second still waits for its fix.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(answers.toString(), answers.isEmpty());
        assertFalse(locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void deniedPermissionAnswers1000AndReportsTheDenial() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"getLocation\"}");
        // Polls for the permission request, idling the main looper between checks so work posted
        // there can run.
        for (int i = 0; i < 250 && shadowOf(activity).getLastRequestedPermission() == null; i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idle();
        }
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // Both permissions are denied (-1), which gives respCode 1000 and a separate denial report
        // naming both.
        channel.onRequestPermissionsResult(code, LOCATION, new int[]{-1, -1});
        assertEquals(1000, answer("getLocation").getInt("respCode"));
        JSONObject denied = answer("uniSDKPermissionDenied");
        assertEquals(2, denied.getJSONArray("permissions").length());
        assertEquals("google_location", denied.getString("channel"));
    }

    @Test
    public void getNearbyPostsTheFixWithTheTokenAndAnswersTheServer() throws Exception {
        // 0.001 degrees of latitude is about 111 m, which is the distance asserted for this
        // friend.
        server.put("friend", 50.801, -1.1);
        // Without a token the plug-in answers with no results, and the server counts no request.
        JSONObject none = locate("{\"methodId\":\"getNearby\",\"gameid\":\"g1\"}", "getNearby");
        assertTrue(none.toString(), !none.has("results"));
        assertEquals(0, server.requests.get());

        // With the token and a 500 m distance, the server gets exactly one request and returns the
        // friend.
        JSONObject nearby = locate("{\"methodId\":\"getNearby\",\"gameid\":\"g1\",\"token\":\"t1\",\"distance\":500}", "getNearby");
        JSONObject friend = nearby.getJSONArray("results").getJSONObject(0);
        assertEquals("friend", friend.getString("roleid"));
        assertEquals(111, friend.getDouble("distance"), 1);
        assertEquals(1, server.requests.get());
    }

    @Test
    public void reqInfoAnswersTheRequestWithoutSendingIt() throws Exception {
        JSONObject info = locate("{\"methodId\":\"getNearbyReqInfo\",\"gameid\":\"g1\"}", "getNearbyReqInfo");
        // The reqUrl is the server URL, a path, the given params and the fix as lat and log, and
        // the user's roleid comes from USERINFO_UID.
        assertEquals(server.url() + "v1/neighbor?gameid=g1&lat=50.8&log=-1.1", info.getString("reqUrl"));
        assertEquals("me", info.getJSONObject("user").getString("roleid"));
        JSONObject req = locate("{\"methodId\":\"getReqInfo\",\"gameid\":\"g1\",\"limit\":5}", "getReqInfo");
        // The extra limit param comes first, before gameid and the fix.
        assertEquals(server.url() + "v1/xxxxxx?limit=5&gameid=g1&lat=50.8&log=-1.1", req.getString("reqUrl"));
        // Neither info call reached the server.
        assertEquals(0, server.requests.get());
    }
}
