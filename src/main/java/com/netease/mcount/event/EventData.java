/*
 * Holds one event's key and parameter map, plus device facts set through setters, and turns them
 * into the JSON string that EventSender stores and later uploads.
 */
package com.netease.mcount.event;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One logged event: its key, its parameters and the device facts read when it was logged.
 */
public class EventData {

    private final String eventKey;
    private final Map<String, Object> segmentation;
    private String deviceId;
    private String networkType;
    private String appVersion;
    /**
     * Stays 0 until setEventTime is called; toJson writes whatever the setters have set by then.
     */
    private long eventTime;

    public EventData(String eventKey, Map<String, Object> segmentation) {
        this.eventKey = eventKey;
        this.segmentation = segmentation;
    }

    public String getEventKey() {
        return eventKey;
    }

    public Map<String, Object> getSegmentation() {
        return segmentation;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("event_key", eventKey);
            // The parameters are nested as an object under "segmentation".
            json.put("segmentation", new JSONObject(segmentation));
            // In org.json, put with a null value removes the key, so any device field that was
            // never set is left out of the JSON.
            json.put("device_id", deviceId);
            json.put("network_type", networkType);
            json.put("app_version", appVersion);
            json.put("event_time", eventTime);
        } catch (JSONException e) {
            // Rethrown unchecked so that toJson needs no throws clause.
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
