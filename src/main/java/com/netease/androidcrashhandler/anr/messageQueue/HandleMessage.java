package com.netease.androidcrashhandler.anr.messageQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One record of the looper's history: a message, a run of short messages added up, an idle span or
 * an ANR, with the main thread's stack when one was sampled inside it.
 */
public class HandleMessage {
    /**
     * Times are in whatever clock the caller sets.
     */
    private long mStartTime;
    private long mEndTime;
    private long mDuration;
    private String mStartInfo;
    private String mEndInfo;
    private int mMessageCount;
    private String mType;
    private String mStackInfo;

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    /**
     * Adds the span from the start to the end time to the running total.
     */
    public void calculateDuration() {
        // The += lets a record of several short messages add up each span; for example, 3 ms and 4
        // ms give 7.
        mDuration += mEndTime - mStartTime;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setStartInfo(String startInfo) {
        mStartInfo = startInfo;
    }

    public void setEndInfo(String endInfo) {
        mEndInfo = endInfo;
    }

    /**
     * One count for each message folded into this record.
     */
    public void addMessageCount() {
        mMessageCount++;
    }

    public void setType(String type) {
        mType = type;
    }

    public void setStackInfo(String stackInfo) {
        mStackInfo = stackInfo;
    }

    /**
     * Null fields are left out of the JSON, because JSONObject.put removes the key for a null
     * value.
     */
    public JSONObject parse2Json() {
        JSONObject json = new JSONObject();
        try {
            json.put("type", mType);
            json.put("start_time", mStartTime);
            json.put("end_time", mEndTime);
            json.put("duration", mDuration);
            json.put("message_count", mMessageCount);
            json.put("start_info", mStartInfo);
            json.put("end_info", mEndInfo);
            json.put("stack_info", mStackInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return parse2Json().toString();
    }
}
