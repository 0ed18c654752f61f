/*
 * Drives the analytics agent end to end against a local AnalyticsServer, which serves a config and
 * records the events and client infos posted to it. startAgent points the ConfigManager for one
 * app key at that server, calls init, and waits for the asynchronous config fetch to finish.
 * upload then calls uploadLog and polls the server for the expected number of events. The tests
 * cover stored events with basic info, the disabled switch, transaction ids, click tracking on
 * pages, dialogs and lists, and scroll listeners on lists. Each test uses its own app key, so
 * per-key instances and storage stay apart.
 */
package com.netease.mcount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.netease.mcount.listener.HookCallback;
import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mcount.listener.ViewEventHooker;
import com.netease.mcount.storage.StorageManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MCountAgentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created per test by startAgent and stopped after it; it stays null in the test that never
     * starts an agent.
     */
    private AnalyticsServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    private MCountAgent startAgent(String key, boolean enabled) throws Exception {
        // the host's clock starts at 0; a device's is well past the client info's first day
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
        server = new AnalyticsServer(0);
        server.config.put("enabled", enabled);
        // Set before init, so the config fetch that init starts reaches the local server.
        ConfigManager.getInstance(key, "secret").server = server.url();
        MCountAgent agent = MCountAgent.getInstance(key, "secret");
        agent.init(app, 0, "channel");
        // the config fetch ends by resetting the transaction counter and posting the client info
        if (enabled) {
            // When enabled, readiness is the single client info post. When disabled, no post
            // comes, so the test waits until the stored config reads enabled false.
            await(() -> server.clientInfos.size() == 1);
        } else {
            await(() -> !ConfigManager.getInstance(key, "secret").getConfig(app).enabled);
        }
        return agent;
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds. The final assert calls the condition once
     * more, so a timeout fails the test instead of passing silently.
     */
    private static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }

    /**
     * Waits for at least count events, then asserts exactly count, so any extra event fails the
     * test. The list returned is the server's own list.
     */
    private List<JSONObject> upload(MCountAgent agent, int count) throws Exception {
        agent.uploadLog(app);
        await(() -> server.events.size() >= count);
        assertEquals(count, server.events.size());
        return server.events;
    }

    private static String param(JSONObject event, String name) throws Exception {
        // optString with a null fallback yields null for an absent parameter, which lets callers
        // assertNull on missing fields.
        return event.getJSONObject("segmentation").optString(name, null);
    }

    @Test
    public void eventsAreStoredWithBasicInfoAndUploadedByUploadLog() throws Exception {
        MCountAgent agent = startAgent("events", true);
        Map<String, Object> basic = new HashMap<>();
        basic.put("role", "r1");
        agent.setBasicEventInfoMap(basic);
        HashMap<String, Object> params = new HashMap<>();
        params.put("item", "sword");
        agent.logEvent(app, "buy", params);
        agent.logPageSwitch(app, "shop");
        agent.logInfo(app, "hello");
        agent.logError(app, "oops");
        // a batch is 50 events, so nothing left before uploadLog
        assertTrue(server.events.isEmpty());

        // The events come back in logging order. logInfo appears under the key app_log_info, and
        // logError puts its text in desc.
        List<JSONObject> events = upload(agent, 4);
        assertEquals("buy", events.get(0).getString("event_key"));
        assertEquals("sword", param(events.get(0), "item"));
        assertEquals("shop", param(events.get(1), "page_name"));
        assertEquals("app_log_info", events.get(2).getString("event_key"));
        assertEquals("oops", param(events.get(3), "desc"));
        for (JSONObject event : events) {
            assertEquals("r1", param(event, "role"));
            assertTrue(event.getLong("event_time") > 0);
        }
        // Polled because the local store is emptied after the upload, not necessarily by the time
        // the server has the events.
        await(() -> StorageManager.get(ConfigManager.getInstance("events", "secret").getStorageName()).oldestEvents(1).isEmpty());
    }

    @Test
    public void withSendingOffNothingLeaves() throws Exception {
        MCountAgent agent = startAgent("off", false);
        agent.logEvent(app, "buy", new HashMap<String, Object>());
        agent.logError(app, "oops");
        agent.uploadLog(app);
        // A fixed wait, since nothing is expected; 300 ms gives a stray upload time to land before
        // the asserts.
        Thread.sleep(300);
        assertTrue(StorageManager.get(ConfigManager.getInstance("off", "secret").getStorageName()).oldestEvents(1).isEmpty());
        assertTrue(server.events.isEmpty());
        assertTrue(server.clientInfos.isEmpty());
    }

    @Test
    public void transactionIdsAreCarriedByTheEventsBetweenStartAndEnd() throws Exception {
        MCountAgent agent = startAgent("tx", true);
        agent.startTransaction(app);
        agent.logEvent(app, "a", null);
        agent.startTransaction(app);
        agent.endTransaction();
        // b still carries T1 after the inner start and end pair, and only the second
        // endTransaction clears the id.
        agent.logEvent(app, "b", null);
        agent.endTransaction();
        assertNull(agent.getCurrentTransactionId());
        agent.logEvent(app, "c", null);
        agent.startTransaction(app);
        // The next id is T2, even though startTransaction has been called three times.
        assertEquals("T2", agent.getCurrentTransactionId());

        List<JSONObject> events = upload(agent, 3);
        assertEquals("T1", param(events.get(0), "transaction_id"));
        assertEquals("T1", param(events.get(1), "transaction_id"));
        assertNull(param(events.get(2), "transaction_id"));
        // The stored counter matches the two ids handed out, T1 and T2, not the three
        // startTransaction calls.
        assertEquals(2, new ClientInfoStore(app, "tx", "secret").getTransactionCount());
    }

    /**
     * Uses the app key "clicks" to match the key of the test that calls it; isIgnored decides
     * whether the page's clicks are recorded.
     */
    private static ITrackerHelper helper(final String page, final boolean ignored) {
        return new ITrackerHelper() {
            public String getAppKey() { return "clicks"; }
            public String getLibTag() { return "secret"; }
            public String getTrackName(Context context) { return page; }
            public Map<String, Object> getTrackProperties(Context context) { return null; }
            public boolean isDynamicTextEnable() { return false; }
            public boolean isIgnored() { return ignored; }
        };
    }

    /**
     * The tracker is registered after create and before start and resume. Idling the main looper
     * runs any work posted during those lifecycle steps before the button is returned.
     */
    private Button resumeWithButton(MCountAgent agent, ITrackerHelper helper, final int[] clicks) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Button button = new Button(controller.get());
        button.setId(android.R.id.button1);
        button.setOnClickListener(v -> clicks[0]++);
        controller.get().setContentView(button);
        agent.registerActivityTracker(controller.get(), helper);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void clicksOnTrackedPagesDialogsAndListsBecomeClickEvents() throws Exception {
        MCountAgent agent = startAgent("clicks", true);
        int[] clicks = new int[1];
        // The click on the ignored page still reaches its own listener, which is why the count
        // below is 2, but it yields no event.
        resumeWithButton(agent, helper("ignored", true), clicks).performClick();
        Button button = resumeWithButton(agent, helper("shop", false), clicks);
        button.performClick();
        assertEquals(2, clicks[0]);

        Dialog dialog = new Dialog(button.getContext());
        LinearLayout content = new LinearLayout(dialog.getContext());
        Button ok = new Button(dialog.getContext());
        ok.setId(android.R.id.button2);
        ok.setOnClickListener(v -> { });
        content.addView(ok);
        dialog.setContentView(content);
        // The dialog is hooked under the name "dialog", yet the asserts below expect page_name
        // "shop" on its click event too.
        agent.hookDialogViewsClicked(dialog, "dialog");
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();
        ok.performClick();

        ListView list = new ListView(button.getContext());
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(button.getContext(), android.R.layout.simple_list_item_1, new ArrayList<>(Arrays.asList("a"))));
        // The list is never clicked, yet the third event names it and carries these parameters
        // joined by a comma.
        agent.trackAdapterViewClicked(list, Arrays.asList("x", "y"));

        List<JSONObject> events = upload(agent, 3);
        for (JSONObject event : events) {
            assertEquals("click", event.getString("event_key"));
            assertEquals("shop", param(event, "page_name"));
        }
        // button_name is the resource entry name of the view's id: button1, button2 and list.
        assertEquals("button1", param(events.get(0), "button_name"));
        assertEquals("button2", param(events.get(1), "button_name"));
        assertEquals("list", param(events.get(2), "button_name"));
        assertEquals("x,y", param(events.get(2), "advance_params"));
        assertFalse(server.events.toString().contains("ignored"));
    }

    @Test
    public void listsGetTheirScrollListenerOnceOverLayoutPasses() {
        // Only the number of scroll listeners matters here, so the callbacks do nothing and no
        // agent is started for this key.
        ViewEventHooker.getInstance().registerHandler("lists", "secret", new HookCallback() {
            public void onViewClicked(View view) { }
            public void onItemClicked(AdapterView<?> parent, View view, int position) { }
            public void onFocusChanged(View view, boolean hasFocus) { }
        });
        LinearLayout page = new LinearLayout(app);
        ListView list = new ListView(app);
        page.addView(list);
        // hookView runs on each global layout pass of a tracked page
        for (int i = 0; i < 3; i++) {
            ViewEventHooker.getInstance().hookView("lists", "secret", page);
        }
        // The observer's listener list is private, so reflection reads it; three layout passes
        // must leave exactly one entry.
        Object scrollListeners = ReflectionHelpers.getField(list.getViewTreeObserver(), "mOnScrollChangedListeners");
        assertEquals(1, (int) ReflectionHelpers.callInstanceMethod(scrollListeners, "size"));
    }
}
