/*
 * Receives click, item-click and focus hooks plus explicit track calls, and sends them all through
 * report. report finds the view's activity, looks up its helper in ActivityTrackerHub, picks a
 * page name and a control name, merges extra parameters and hands the result to the listener.
 * Nothing is reported until setViewClickListener has supplied a listener.
 */
package com.netease.mcount;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.netease.mcount.listener.HookCallback;
import com.netease.mcount.listener.ITrackerHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns the hooked clicks into page and control names for the agent's ViewClickListener. A click
 * on a page whose helper is ignored, or belongs to another agent, is not reported.
 */
public class AutoTracker implements HookCallback {

    private final String appKey;
    private final String appSecret;
    private ViewClickListener viewClickListener;

    public AutoTracker(String appKey, String appSecret) {
        this.appKey = appKey;
        this.appSecret = appSecret;
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        this.viewClickListener = viewClickListener;
    }

    @Override
    public void onViewClicked(View view) {
        report(view, null, null);
    }

    @Override
    public void onItemClicked(AdapterView<?> parent, View view, int position) {
        // An item click is reported against the AdapterView itself, with the clicked position as
        // an extra parameter.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("position", position);
        report(parent, null, params);
    }

    @Override
    public void onFocusChanged(View view, boolean hasFocus) {
        // Only gaining focus counts as an event, so losing it is dropped.
        if (hasFocus) {
            report(view, null, null);
        }
    }

    public void trackAdapterViewClicked(AdapterView view, List<String> advanceParams) {
        report(view, null, advanceParams(advanceParams));
    }

    public void trackRecyclerViewClicked(RecyclerView view, List<String> advanceParams) {
        report(view, null, advanceParams(advanceParams));
    }

    public void trackViewClicked(View view, String pageKey) {
        report(view, pageKey, null);
    }

    /**
     * Example: a list of "a" and "b" becomes advance_params "a,b". A null list gives an empty map.
     */
    private static Map<String, Object> advanceParams(List<String> advanceParams) {
        Map<String, Object> params = new HashMap<String, Object>();
        if (advanceParams != null) {
            params.put("advance_params", TextUtils.join(",", advanceParams));
        }
        return params;
    }

    /**
     * The page is the given name, else the helper's track name, else the activity's class name.
     */
    private void report(View view, String pageName, Map<String, Object> extra) {
        // Reading the field once keeps a single listener for the whole call, even if another
        // thread replaces it.
        ViewClickListener listener = viewClickListener;
        if (view == null || listener == null) {
            return;
        }
        Activity activity = findActivity(view.getContext());
        ITrackerHelper helper = activity == null ? null : ActivityTrackerHub.getInstance().getTrackerHelper(activity);
        // A helper belongs to this agent only when its app key matches and its lib tag equals this
        // agent's appSecret. Clicks on an activity with no helper are still reported.
        if (helper != null && (helper.isIgnored() || !appKey.equals(helper.getAppKey()) || !TextUtils.equals(appSecret, helper.getLibTag()))) {
            return;
        }
        if (pageName == null && helper != null) {
            pageName = helper.getTrackName(activity);
        }
        // pageName stays null when no name was given and the view sits in no activity.
        if (pageName == null && activity != null) {
            pageName = activity.getClass().getSimpleName();
        }
        Map<String, Object> params = new HashMap<String, Object>();
        if (helper != null && helper.getTrackProperties(activity) != null) {
            params.putAll(helper.getTrackProperties(activity));
        }
        // Extra parameters are merged last, so they override helper properties that share a key.
        if (extra != null) {
            params.putAll(extra);
        }
        listener.onViewClicked(pageName, controlName(view, helper != null && helper.isDynamicTextEnable()), params);
    }

    /**
     * A control is named by its id's entry name, else by its text where dynamic text is enabled,
     * else by its class.
     */
    private static String controlName(View view, boolean dynamicText) {
        // An id set in XML yields its entry name, e.g. a button with id btn_ok gives "btn_ok".
        if (view.getId() != View.NO_ID) {
            try {
                return view.getResources().getResourceEntryName(view.getId());
            } catch (Resources.NotFoundException e) {
                // an id made in code has no name
            }
        }
        if (dynamicText && view instanceof TextView && !TextUtils.isEmpty(((TextView) view).getText())) {
            return ((TextView) view).getText().toString();
        }
        return view.getClass().getSimpleName();
    }

    private static Activity findActivity(Context context) {
        // Walks the wrapper chain through base contexts. An application context, or a chain that
        // ends outside ContextWrapper, gives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
