package com.netease.androidcrashhandler.anr.messageQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message still waiting in the main queue: how long until it is due (negative when overdue), its
 * what, target and callback.
 */
public class NonHandleMessage {
    private final long mWhenFromNow;
    private final int mWhat;
    private final String mTarget;
    private final String mCallback;

    /**
     * Milliseconds on the uptime clock: the due time minus the time of reading. For example, due
     * at 1000 and read at 1200 gives -200.
     */
    public NonHandleMessage(long whenFromNow, int what, String target, String callback) {
        mWhenFromNow = whenFromNow;
        mWhat = what;
        mTarget = target;
        mCallback = callback;
    }

    public JSONObject parse2Json() {
        JSONObject json = new JSONObject();
        try {
            json.put("when", mWhenFromNow);
            json.put("what", mWhat);
            // Target and callback come as text; String.valueOf turns an absent one into "null".
            json.put("target", mTarget);
            json.put("callback", mCallback);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
