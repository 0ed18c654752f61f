/*
 * Launches MpayActivity with Robolectric and checks how it loads, picks a handler by launch type,
 * replays early lifecycle calls and reports clicks for tracking. Each launch wraps the shared
 * BaseData in a Bundle under the data extra, and results written back to the caller are read from
 * that field. The activity first shows a loading layout, and the handler appears only after the
 * main looper idles. Calls made before then are expected to reach the handler later, in order.
 */
package com.netease.mpay.oversea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mcount.MCountAgent;
import com.netease.mpay.oversea.loader.ResourceLoader;
import com.netease.mpay.oversea.trackers.TrackerConfig;
import com.netease.mpay.oversea.ui.DefaultHandler;
import com.netease.mpay.oversea.ui.DialogHandler;
import com.netease.mpay.oversea.ui.TransmissionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MpayActivityTest {

    /**
     * One object per test instance; the failure test reads the code and message written back into
     * it.
     */
    private final TransmissionData.BaseData data = new TransmissionData.BaseData();

    private ActivityController<MpayActivity> launch(int launchType) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MpayActivity.class)
                .putExtra("launch_type", launchType).putExtra("data", bundle);
        return Robolectric.buildActivity(MpayActivity.class, intent);
    }

    private static Object screen(MpayActivity activity) {
        // The first child of the content view is whatever the activity currently shows.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void launchShowsTheLoadingLayoutThenTheHandlerForItsType() {
        // Before the idle the loading FrameLayout is on screen; after it, type 5 gets a
        // DialogHandler whose text names the launch type.
        MpayActivity activity = launch(5).create().get();
        assertTrue(screen(activity) instanceof FrameLayout);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getHandler() instanceof DialogHandler);
        assertEquals("account: launch type 5", ((TextView) screen(activity)).getText().toString());

        // Type 20 maps to a DefaultHandler, present right after create with no idle.
        assertTrue(launch(20).create().get().getHandler() instanceof DefaultHandler);
    }

    @Test
    public void aResourceLoadFailureReachesTheCallerAndFinishes() {
        // These static settings are expected to make the resource load fail with this code and
        // message.
        ResourceLoader.failureCode = 7;
        ResourceLoader.failureMessage = "no resources";
        try {
            MpayActivity activity = launch(5).create().get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(7, data.failureCode);
            assertEquals("no resources", data.failureMessage);
            assertTrue(activity.isFinishing());
        } finally {
            ResourceLoader.failureMessage = null;
        }
    }

    @Test
    public void lifecycleBeforeTheHandlerIsReplayedAndLaterCallsReachIt() {
        // Every lifecycle step here runs before any idle, so none of them can reach a handler yet.
        ActivityController<MpayActivity> controller = launch(5).create().start().resume().visible().windowFocusChanged(true);
        MpayActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onBackPressed();
        // Start and visible are not in the handler's list; 4 is KEYCODE_BACK, and the back press
        // finishes the activity.
        assertEquals(Arrays.asList("create", "resume", "focus true", "key 4", "back"), activity.getHandler().calls);
        assertTrue(activity.isFinishing());

        Bundle saved = new Bundle();
        launch(5).create().saveInstanceState(saved);
        // An activity recreated from saved state is expected to finish at once.
        assertTrue(launch(5).create(saved).get().isFinishing());
    }

    private Button resumeWithButton(ActivityController<MpayActivity> controller) {
        controller.start().resume().visible();
        Button button = new Button(controller.get());
        button.setId(android.R.id.button1);
        // A listener is set so performClick has something to run, and the id gives the control
        // name button1.
        button.setOnClickListener(v -> { });
        controller.get().setContentView(button);
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void aResumedActivityIsTrackedWithItsPageNameUnlessIgnored() {
        // an agent of its own, started on this test's application
        TrackerConfig.getInstance().appKey = "mpay_tracking";
        // The agent is fetched with the same key and the tracker's lib tag; with debug mode on,
        // the listener records page/control for each reported click.
        MCountAgent agent = MCountAgent.getInstance("mpay_tracking", TrackerConfig.getInstance().getLibTag());
        agent.setDebugMode(true);
        final List<String> clicks = new ArrayList<>();
        agent.setViewClickListener((page, control, params) -> clicks.add(page + "/" + control));

        ActivityController<MpayActivity> ignored = launch(20).create();
        ignored.get().setPageName("hidden");
        ignored.get().setIgnored(true);
        resumeWithButton(ignored).performClick();
        ActivityController<MpayActivity> tracked = launch(20).create();
        tracked.get().setPageName("login");
        resumeWithButton(tracked).performClick();

        assertEquals(Arrays.asList("login/button1"), clicks);
        // Being ignored only stops tracking; the activity keeps running.
        assertFalse(ignored.get().isFinishing());
    }
}
