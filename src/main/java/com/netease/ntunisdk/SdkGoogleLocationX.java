/*
 * Turns game-side JSON requests into device location fixes and, for nearby queries, into HTTP
 * calls to a location server, then reports each outcome back through extendFuncCall with a
 * "channel" key added. A request enters through extendFunc, is parsed on a worker thread by
 * workerExtendFunc, and either reuses the previous nearby location or starts location updates. The
 * updates go through the fused provider when Google Play services are available and through
 * LocationManager in every case. A location callback or a five-second cut-off then leads to
 * innerReturn, which posts the cached method id back to the worker. doItDirectly there builds the
 * reply or hands it to the main thread, where ConnectServTask does the HTTP call. Shared state
 * lives in instance fields, mainly mCachedMethodId, mPreNearbyLocation, mOtherParams and
 * mInBackground, and init must run before any request is accepted.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as a second-channel, no-pay SDK entry whose only real work is location. Login, payment and
 * user-info overrides are empty or return fixed values, so only extendFunc and the lifecycle
 * callbacks change state.
 */
public class SdkGoogleLocationX extends SdkBase {

    /**
     * Log tag, and also the seed for CODE_REQ_PERMISSION, so changing this text changes the
     * permission request code too.
     */
    private static final String TAG = "UniSDK GoogleLocation";

    /**
     * When a request carries this tag (compared without regard to case), workerExtendFunc accepts
     * it even if its methodId is not one of the five known methods, and such a method then runs
     * through performOtherExtendMethod.
     */
    private static final String TAG_LBS = "lbs";

    /**
     * Channel name returned by getChannel, added to every outgoing extendFuncCall payload and
     * passed to the permission failure hint.
     */
    private static final String CHANNEL = "google_location";
    /**
     * Reported by both getSDKVersion and getUniSDKVersion.
     */
    private static final String SDK_VER = "1.5";
    private static final String SERV_API_VERSION = "v1";
    /**
     * Fallback server base used by getReqUrl only when neither the SdkMgr property nor this
     * channel's own UNISDK_LBS_URL property is set.
     */
    private static final String URL_TEST = "https://location-api.example:8000/";

    /**
     * Method ids a caller may send. Each branch in doItDirectly compares against these without
     * regard to case, while sMethodSet membership is case-sensitive.
     */
    private static final String METHOD_GET_NEARBY_REQ = "getNearbyReqInfo";
    private static final String METHOD_GET_NEARBY = "getNearby";
    private static final String METHOD_GET_REQ = "getReqInfo";
    private static final String METHOD_GET_LOCATION = "getLocation";
    private static final String METHOD_HAS_PERMISSION = "lbsAuthorization";

    /**
     * Message codes shared by both handlers. 0, 4, 11 and 12 are handled on the worker thread, 6
     * and 8 on the main thread, and 10 is used only as the activity request code for the settings
     * resolution dialog.
     */
    private static final int CODE_EXTEND_FUNC = 0;
    private static final int CODE_DIRECT_GET_NEARBY = 4;
    private static final int CODE_GET_NEIGHBOUR = 6;
    private static final int CODE_PERFORM_OTHER_METHOD = 8;
    private static final int CODE_REQUEST_CHECK_SETTINGS = 10;
    private static final int CODE_CUT_REQ_UPDATE = 11;
    private static final int CODE_DO_IT = 12;

    /**
     * The five method ids workerExtendFunc accepts without the "lbs" tag. performOtherExtendMethod
     * skips any id in this set, because doItDirectly's other branches already handle those ids.
     */
    private static final Set<String> sMethodSet = new HashSet<>();

    /**
     * Accuracy modes, used directly as indexes into mLocationRequests and
     * mLocationSettingsRequests, so they must stay 0, 1 and 2.
     */
    private static final int MODE_HIGH = 0;
    private static final int MODE_BALANCE = 1;
    private static final int MODE_LOW = 2;

    static {
        sMethodSet.add(METHOD_GET_LOCATION);
        sMethodSet.add(METHOD_GET_NEARBY);
        sMethodSet.add(METHOD_GET_NEARBY_REQ);
        sMethodSet.add(METHOD_GET_REQ);
        sMethodSet.add(METHOD_HAS_PERMISSION);
    }

    /**
     * Query values copied from the latest request by workerExtendFunc. getNearbyQueryParam leaves
     * out any value whose text is "0", so 0 means "not sent".
     */
    private int mDistance;
    private int mPeriod;
    private int mLimit;
    private int mCursor;
    /**
     * Defaults to "0" when absent, so it is left out of the query unless the caller sets a
     * different value.
     */
    private String mServerId;

    /**
     * Runs on the shared worker looper and handles request parsing and the final dispatch.
     * mMainHandler runs on the main looper and starts ConnectServTask, since AsyncTask execution
     * is started there.
     */
    private WorkerHandler mWorkerHandler;
    private Handler mMainHandler;

    /**
     * Holds the SDK instance weakly, so queued messages do not keep it alive. Each message checks
     * that the instance still exists and is not in the background before acting.
     */
    private static class WorkerHandler extends Handler {

        private final WeakReference<SdkGoogleLocationX> mRef;

        WorkerHandler(Looper l, SdkGoogleLocationX inst) {
            super(l);
            mRef = new WeakReference<>(inst);
        }

        /**
         * While the app is in the background every message is dropped, not re-queued. A dropped
         * CODE_CUT_REQ_UPDATE therefore leaves mCachedMethodId set until some later location
         * callback serves it.
         */
        @Override
        public void handleMessage(final Message msg) {

            final SdkGoogleLocationX inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }

            if (inst.mInBackground) {
                UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                return;
            }

            switch (msg.what) {

                // The five-second cut-off scheduled by startLocReqUpdateInner ends the wait for a
                // fresh fix and reports whatever last location is available.
                case CODE_CUT_REQ_UPDATE: {
                    inst.doAfterLocationReturn();
                    break;
                }
                // Uses the location that innerReturn stored in mDoItLocation just before it posted
                // this message. msg.obj carries the method id captured at that moment.
                case CODE_DO_IT: {
                    inst.doItDirectly(inst.mDoItLocation, (String) msg.obj);
                    break;
                }
                case CODE_EXTEND_FUNC: {

                    // provide configuration
                    inst.workerExtendFunc((String) msg.obj);
                    break;
                }
                // Paging path: the previous nearby location is reused, so no new fix is requested
                // when cursor is non-zero.
                case CODE_DIRECT_GET_NEARBY: {

                    inst.doItDirectly(inst.mPreNearbyLocation, (String) msg.obj);
                    break;
                }

                default:
                    break;
            }

        }
    }

    /**
     * Performs one server call off the main thread. doInBackground posts the request JSON and
     * decorates the response with distances, and onPostExecute tags the result with the method id
     * and returns it through extendFuncCall. An empty JSON object stands for every failure.
     */
    private static class ConnectServTask extends AsyncTask<JSONObject, Integer, JSONObject> {

        private final WeakReference<SdkGoogleLocationX> mRef;

        private final String mToken;
        private String mUrl;
        private final String mMethodId;

        /**
         * The token is read when the task is created, so a token set by workerExtendFunc
         * beforehand is used. mUrl stays non-final because doInBackground appends coordinates to
         * it.
         */
        ConnectServTask(SdkGoogleLocationX inst, String url, String methodId) {

            UniSdkUtils.i(TAG, "ConnectServTask init");

            mRef = new WeakReference<>(inst);
            // The game id is appended with "&" when the URL already has a query and with "?"
            // otherwise. For example ".../neighbor?limit=20" becomes
            // ".../neighbor?limit=20&gameid=ID", while ".../neighbor" becomes
            // ".../neighbor?gameid=ID".
            mUrl = url
                    + (url.contains("?") ? "&" : "?") + "gameid=" + getMyInnerGameId(inst.mCachedGameId);
            mToken = SdkMgr.getInst().getPropStr("X-LBS-TOKEN");
            mMethodId = methodId;
        }

        /**
         * Copies every key from the caller's original request that the built body lacks, so built
         * fields win over caller fields with the same name. The map is then cleared, so the extras
         * apply to one server call only.
         */
        private void appendOtherParams(JSONObject jsonObject) throws JSONException {
            SdkGoogleLocationX inst = mRef.get();
            if (null != inst) {
                for (Map.Entry<String, Object> entry : inst.mOtherParams.entrySet()) {
                    if (!jsonObject.has(entry.getKey())) {
                        jsonObject.put(entry.getKey(), entry.getValue());
                    }
                }
                inst.mOtherParams.clear();
            }
        }

        /**
         * Returns an empty JSON object without calling the server when no request body was passed,
         * when getNearby has no token, when the body has no "location" (no valid fix), when the
         * instance is gone, or when no network is available.
         */
        @Override
        protected JSONObject doInBackground(JSONObject... objects) {

            UniSdkUtils.i(TAG, "ConnectServTask doInBackground");

            JSONObject responseResult = new JSONObject();

            if (null == objects || objects.length == 0) {
                UniSdkUtils.e(TAG, "no valid json object passed.");
                return responseResult;
            }

            if (TextUtils.isEmpty(mToken)
                    && METHOD_GET_NEARBY.equalsIgnoreCase(mMethodId)) {
                UniSdkUtils.e(TAG, "no valid " + "X_LBS_TOKEN.");
                return responseResult;
            }

            JSONObject jsonObject = objects[0];

            SdkGoogleLocationX inst = mRef.get();

            if (!jsonObject.has("location") || null == inst
                    || !UniSdkUtils.isNetworkAvailable(inst.myCtx)) {
                return responseResult;
            }

            try {

                // Runs before the coordinates are read, but keys already in the body are kept, so
                // extras cannot replace "location".
                appendOtherParams(jsonObject);

                final JSONObject loc = jsonObject.optJSONObject("location");
                // Only the "android" sub-object is recognised. Without it the URL gets no lat/log
                // parameters, but the request is still sent.
                String locTag = getLocTag(loc);
                if (!TextUtils.isEmpty(locTag)) {
                    JSONObject androidJO = loc.optJSONObject(locTag);
                    mUrl += ("&lat=" + androidJO.optDouble("lat")
                            + "&log=" + androidJO.optDouble("log"));
                }
                // Any exception from the request, the JSON parse of the reply or the distance step
                // is only logged, and whatever responseResult holds at that point is returned.
                String result = HttpReqUtil.doHttpReq(mUrl, mToken, jsonObject.toString());


                responseResult = new JSONObject(result);

                // Runs after the response is parsed, so each result item gains its distance before
                // onPostExecute serialises the reply.
                calculateDistances(jsonObject, responseResult);

            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }

            return responseResult;
        }

        /**
         * Without a method id nothing is reported. Otherwise even the empty failure object goes
         * back to the caller as {"methodId": ...}, so every request gets exactly one answer here.
         */
        @Override
        protected void onPostExecute(JSONObject retJo) {

            UniSdkUtils.i(TAG, "post, config=" + retJo);

            if (!TextUtils.isEmpty(mMethodId)) {
                try {
                    retJo.put("methodId", mMethodId);
                } catch (JSONException e) {
                    UniSdkUtils.w(TAG, "" + e.getMessage());
                }

                SdkGoogleLocationX inst = mRef.get();
                if (null != inst) {
                    inst.extendFuncCall(retJo.toString());
                }
            }
        }

        /**
         * Writes a "distance" field, in metres from Location.distanceTo, into each item of
         * resp.results, measured from the request's "android" coordinates to the item's location.
         * It returns early when there are no results or no source tag.
         */
        private void calculateDistances(JSONObject req, JSONObject resp) throws Exception {

            if (null == resp || !resp.has("results")) {
                UniSdkUtils.w(TAG, "no calculate dist");
                return;
            }

            final JSONObject loc = req.optJSONObject("location");
            String locTag = getLocTag(loc);
            if (TextUtils.isEmpty(locTag)) {
                UniSdkUtils.w(TAG, "not found src location tag");
                return;
            }

            JSONObject srcLoc = loc.optJSONObject(locTag);
            Location src = new Location(locTag);
            src.setLatitude(srcLoc.optDouble("lat"));
            src.setLongitude(srcLoc.optDouble("log"));

            JSONArray jsonArray = resp.optJSONArray("results");
            // Every item is assumed to hold a "location" object. A missing one makes the loop
            // throw, which doInBackground catches, so later items then get no distance.
            for (int i = 0; i != jsonArray.length(); i++) {

                JSONObject item = jsonArray.optJSONObject(i);

                JSONObject tagLoc = item.optJSONObject("location");
                Location loc1 = new Location("server");
                loc1.setLatitude(tagLoc.optDouble("lat"));
                loc1.setLongitude(tagLoc.optDouble("log"));

                item.put("distance", src.distanceTo(loc1));
            }
        }
    }

    public SdkGoogleLocationX(Context ctx) {
        super(ctx);

        // Marks this SDK as a secondary channel with no payment, so the framework does not route
        // login or payment to it.
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationManager mAndroidLocationManager;
    private LocationCallback mLocationListener;
    private LocationListener mAndroidLocationListener;

    /**
     * Last location used for a nearby query. When cursor is non-zero, both the direct paging path
     * in workerExtendFunc and getNearby reuse it, so every page of a query uses the same origin.
     */
    private Location mPreNearbyLocation;

    /**
     * Location permissions asked for by default. getRuntimePermissions narrows this list to those
     * the manifest declares.
     */
    private static final String[] needPermissions = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * Computed once on first use by getRuntimePermissions and cached here.
     */
    private String[] runtimePermissions = null;

    /**
     * Must run before extendFunc, which refuses requests while mWorkerHandler is null. It also
     * builds the three request objects that getLocationRequest and getLocationSettingsRequest
     * index by mode.
     */
    @Override
    public void init(OnFinishInitListener listener) {

        UniSdkUtils.i(TAG, "init");

        mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);
        mMainHandler = new MainHandler(Looper.getMainLooper(), this);

        // The result is used only in checkPermissions, for devices below Android M.
        mInBlackList = isBlackListDeivces();
        UniSdkUtils.i(TAG, "this devices is in black-list? - " + mInBlackList);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(myCtx);
        mAndroidLocationManager = (LocationManager) myCtx.getSystemService(Context.LOCATION_SERVICE);

        try {
            // Any failure while probing Play services counts as unavailable. From then on every
            // path uses only LocationManager and the settings dialog is skipped.
            isGoogleAvailable = (ConnectionResult.SUCCESS == GoogleApiAvailability
                    .getInstance().isGooglePlayServicesAvailable(myCtx));
        } catch (Throwable e) {
            e.printStackTrace();
            isGoogleAvailable = false;
        }

        UniSdkUtils.i(TAG, "isGoogleAvailable: " + isGoogleAvailable);


        // Index i equals the MODE_* constant, so mode 0 gets high accuracy, mode 2 low power and
        // mode 1 balanced. Each request is paired with a settings request built from it.
        for (int i = 0; i != 3; i++) {
            mLocationRequests[i] = new LocationRequest();
            // Updates every 2000 ms. A fix usually arrives well inside the five-second cut-off.
            mLocationRequests[i].setInterval(2000);
            mLocationRequests[i].setFastestInterval(2000);
            int priority;
            switch (i) {
                case MODE_HIGH:
                    priority = LocationRequest.PRIORITY_HIGH_ACCURACY;
                    break;
                case MODE_LOW:
                    priority = LocationRequest.PRIORITY_LOW_POWER;
                    break;
                case MODE_BALANCE:
                default:
                    priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY;
                    break;
            }
            mLocationRequests[i].setPriority(priority);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequests[i]);
            mLocationSettingsRequests[i] = builder.build();
        }

        // Reports success (0) at once. Play services being unavailable is not reported as an init
        // failure.
        if (null != listener) {
            listener.finishInit(0);
        }
    }

    /**
     * Field initialisers run before the constructor body, so these arrays exist when init fills
     * them.
     */
    private final LocationRequest[] mLocationRequests = new LocationRequest[3];
    private final LocationSettingsRequest[] mLocationSettingsRequests = new LocationSettingsRequest[3];

    /**
     * Matched as substrings of the uppercased device description in isBlackListDeivces.
     */
    private static final String[] DEVICE_BLACK_LIST = new String[]{
            "GIONEE"
    };

    /**
     * Derives a fixed request code from the tag's hash, reduced modulo 0xFFFF.
     * sdkOnRequestPermissionsResult compares against the same value to recognise its own
     * permission replies.
     */
    private static final int CODE_REQ_PERMISSION = Math.abs(TAG.hashCode()) % 0xFFFF;

    /**
     * The arguments are saved first because, when the settings dialog is shown,
     * sdkOnActivityResult must resume with them later. If the settings check fails without a
     * resolvable cause, nothing further happens for this request.
     */
    private void startLocReqUpdate(final boolean needReq, final int reqCode) {

        UniSdkUtils.i(TAG, "startLocReqUpdate: " + needReq + "/" + reqCode);

        mCurrentNeedReq = needReq;
        mCurrentReqCode = reqCode;

        // The settings check is skipped when the caller asked for that (googleIgnoreSettings) or
        // when Play services are missing.
        if (mIgnoreReqSettingsDialog || !isGoogleAvailable) {
            UniSdkUtils.w(TAG, "ignore google location request settings");
            startLocReqUpdateInner(needReq, reqCode);
        } else {
            LocationSettingsRequest locationSettingsRequest = getLocationSettingsRequest();
            SettingsClient client = LocationServices.getSettingsClient(myCtx);
            Task<LocationSettingsResponse> task =
                    client.checkLocationSettings(locationSettingsRequest);

            task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
                @Override
                public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                    UniSdkUtils.i(TAG, "All location settings are satisfied.");
                    startLocReqUpdateInner(needReq, reqCode);
                }
            });

            // The dialog result arrives in sdkOnActivityResult with CODE_REQUEST_CHECK_SETTINGS.
            // The cast assumes the context is an Activity.
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (e instanceof ResolvableApiException) {
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(
                                    (Activity) myCtx,
                                    CODE_REQUEST_CHECK_SETTINGS
                            );
                        } catch (IntentSender.SendIntentException ignored) {
                        }
                    }
                }
            });
        }
    }

    // request location @ client-side
    @SuppressWarnings("unused")
    private void startLocReqUpdateInner(final boolean needReq, final int reqCode) {

        // Both listeners are created once and reused, so that stopLocation can remove the same
        // objects that were registered.
        if (null == mLocationListener) {
            mLocationListener = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {

                    if (null == locationResult) {
                        return;
                    }

                    UniSdkUtils.i(TAG, "onLocationResult:" + locationResult.getLocations());

                    UniSdkUtils.i(TAG, "onLocationResult:" + locationResult.getLastLocation());

                    doAfterLocationReturn();
                }
            };
        }

        // Registered on every enabled provider. Its fixes drive a reply only when Play services
        // are unavailable; otherwise the fused callback does that and this listener only logs.
        if (null == mAndroidLocationListener) {
            mAndroidLocationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    UniSdkUtils.i(TAG, "other-onLocationChanged:" + location);
                    if (!isGoogleAvailable) {
                        doAfterLocationReturn();
                    }
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                    UniSdkUtils.i(TAG, "other-onStatusChanged:" + provider + ", "
                            + status + ", " + extras);
                }

                @Override
                public void onProviderEnabled(String provider) {
                    UniSdkUtils.i(TAG, "other-onProviderEnabled: " + provider);
                }

                @Override
                public void onProviderDisabled(String provider) {
                    UniSdkUtils.i(TAG, "other-onProviderDisabled: " + provider);
                }
            };
        }

        // verifyPermissions also returns false when Android says a rationale should be shown, so a
        // granted permission in that state is treated as missing.
        boolean hasPermission = verifyPermissions(getRuntimePermissions());

        UniSdkUtils.i(TAG, "hasPermission=" + hasPermission);

        if (hasPermission) {

            try {

                // google service first
                if (isGoogleAvailable) {
                    // Uses the request chosen by mModeSelected. The null looper argument leaves
                    // the callback thread to the fused client's default.
                    mFusedLocationClient.requestLocationUpdates(
                            getLocationRequest(),
                            mLocationListener, null);
                }
                List<String> allProviders = mAndroidLocationManager.getProviders(true);
                if (!allProviders.isEmpty()) {
                    for (String provider : allProviders) {
                        // Asks each enabled provider for updates at 1 ms and 1 metre minimums,
                        // which amounts to as often as the provider can.
                        mAndroidLocationManager.requestLocationUpdates(
                                provider,
                                1,
                                1.0f,
                                mAndroidLocationListener);
                    }
                }

                // Only caller-started requests get the five-second cut-off. The retry after a
                // permission grant passes false, so it relies on a location callback instead.
                if (needReq) {
                    mWorkerHandler.sendEmptyMessageDelayed(CODE_CUT_REQ_UPDATE, 5000L);
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        } else {

            // Permissions are requested only on the caller-started path, which avoids asking again
            // from the retry after a grant.
            if (needReq) {
                checkPermissions(reqCode, getRuntimePermissions());
            }
        }
    }

    /**
     * The fused listener is removed only when Play services are available, matching when it was
     * registered.
     */
    private void stopLocation() {

        if (null != mFusedLocationClient && null != mLocationListener) {

            if (isGoogleAvailable) {
                mFusedLocationClient.removeLocationUpdates(mLocationListener);
            }
        }

        if (null != mAndroidLocationManager && null != mAndroidLocationListener) {
            mAndroidLocationManager.removeUpdates(mAndroidLocationListener);
        }
    }

    /**
     * Called from exit before the base class exit. It only logs.
     */
    private void destroyLocation() {

        UniSdkUtils.i(TAG, "destroyLocation");
    }

    @Override
    public void exit() {
        destroyLocation();
        super.exit();
    }

    @Override
    public String getSDKVersion() {
        return SDK_VER;
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    @Override
    public void login() {
    }

    @Override
    public String getLoginSession() {
        return "not_login";
    }

    @Override
    public String getLoginUid() {
        return "";
    }

    @Override
    public void logout() {
    }

    @Override
    public void openManager() {
    }

    @Override
    public void setFloatBtnVisible(boolean visible) {
    }

    @Override
    public void checkOrder(OrderInfo order) {
    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public void upLoadUserInfo() {
    }

    /**
     * Every later worker message, and every new request except lbsAuthorization, is ignored until
     * sdkOnResume clears the flag.
     */
    @Override
    public void sdkOnStop() {

        UniSdkUtils.i(TAG, "onStop, " +
                "all lbs function call will stop");

        mInBackground = true;

        stopLocation();
    }

    @Override
    public void sdkOnResume() {
        mInBackground = false;
    }

    /**
     * Only the first grant result is checked. If it is granted, updates start without the cut-off
     * or a new permission request; otherwise the request is answered with the failure path.
     */
    @Override
    public void sdkOnRequestPermissionsResult(int requestCode,
                                              String permissions[],
                                              int[] grantResults) {

        UniSdkUtils.i(TAG, "sdkOnRequestPermissionsResult");

        if (CODE_REQ_PERMISSION == requestCode) {

            if (null == grantResults || grantResults.length <= 0
                    || PermissionChecker.PERMISSION_GRANTED != grantResults[0]) {
                doWhenNoPermissionReturn(permissions);
            } else {
                startLocReqUpdateInner(false, 0);
            }
        }
    }

    /**
     * Adds "channel" to the reply. If the parameter is not valid JSON, it is passed to the base
     * class unchanged.
     */
    @Override
    public void extendFuncCall(String param) {

        try {
            JSONObject jsonObject = new JSONObject(param);
            jsonObject.putOpt("channel", getChannel());
            param = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.extendFuncCall(param);
    }

    /**
     * Answers the pending request without stopping updates. innerReturn still tries a last-known
     * fix from LocationManager, and the caller then sees a failure hint.
     */
    private void doWhenNoPermissionReturn(String[] permissions) {

        //permission deny
        innerReturn(null, false);

        LbsPermissionUtil.showFailureHint((Activity) myCtx, mMainHandler, getChannel(), permissions);
    }

    private boolean isGoogleAvailable = true;

    /**
     * Handles only the settings resolution dialog. A cancel still answers a caller-started request
     * with whatever last location exists, and an OK resumes with the saved needReq and request
     * code.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {

        UniSdkUtils.i(TAG, "sdkOnActivityResult");

        if (requestCode == CODE_REQUEST_CHECK_SETTINGS) {

            switch (resultCode) {
                case Activity.RESULT_CANCELED:
                    UniSdkUtils.i(TAG, "User chose not to make required location settings changes.");
                    if (mCurrentNeedReq) {
                        doAfterLocationReturn();
                    }
                    break;
                case Activity.RESULT_OK:
                    UniSdkUtils.i(TAG, "User agreed to make required location settings changes.");
                    startLocReqUpdateInner(mCurrentNeedReq, mCurrentReqCode);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the worker thread. It validates the request, stores its parameters in fields, and
     * either serves a paging getNearby at once or caches the method id and starts location
     * updates.
     */
    private void workerExtendFunc(String param) {

        try {
            JSONObject jo = new JSONObject(param);
            String methodId = jo.optString("methodId");
            String tag = jo.optString("tag");
            if (TextUtils.isEmpty(methodId)) {
                UniSdkUtils.i(TAG, "invalid methodId");
                return;
            }

            // Because && binds tighter than ||, a request passes if its tag is "lbs" or its
            // methodId is in sMethodSet. For example, tag "lbs" with methodId "foo" passes and
            // later reaches performOtherExtendMethod.
            if (!TextUtils.isEmpty(tag) && TAG_LBS.equalsIgnoreCase(tag)
                    || sMethodSet.contains(methodId)) {

                // The permission query is answered before the background check, so it works even
                // while stopped.
                if (METHOD_HAS_PERMISSION.equalsIgnoreCase(methodId)) {
                    returnPermissionEnable(jo);
                    return;
                }
                // distance and token, preprocess
                if (mInBackground) {
                    UniSdkUtils.w(TAG, "app not in foreground, lbs function will not work");
                    return;
                }

                // A non-empty token replaces the stored X-LBS-TOKEN that ConnectServTask reads. An
                // absent token keeps the earlier one.
                String token = jo.optString("token");
                if (!TextUtils.isEmpty(token)) {
                    SdkMgr.getInst().setPropStr("X-LBS-TOKEN", token);
                }

                String tips = jo.optString("tips");
                if (!TextUtils.isEmpty(tips)) {
                    SdkMgr.getInst().setPropInt("ENABLE_UNISDK_PERMISSION_TIPS", 1);
                    SdkMgr.getInst().setPropStr("UNISDK_LBS_PERMISSION_TIPS", tips);
                }
                // Missing numbers default to 0, so a field not sent is also left out of the server
                // query.
                mDistance = jo.optInt("distance");
                mPeriod = jo.optInt("period");
                mLimit = jo.optInt("limit");
                mCursor = jo.optInt("cursor");
                mServerId = jo.optString("serverid", "0");
                // A null or empty value makes getMyInnerGameId fall back to the SDK properties.
                mCachedGameId = jo.optString("gameid", null);

                // Out-of-range modes are reset below. For example, googleAccuracyMode 7 becomes 1
                // (balanced), which keeps the array index used by getLocationRequest valid.
                mModeSelected = jo.optInt("googleAccuracyMode", MODE_BALANCE);

                mIgnoreReqSettingsDialog = jo.optBoolean("googleIgnoreSettings", false/* default set to false */);

                if (mModeSelected < MODE_HIGH || mModeSelected > MODE_LOW) {
                    mModeSelected = MODE_BALANCE;
                }

                // Saves every request key, so ConnectServTask can forward fields the caller added
                // that this class does not read.
                readOtherParams(jo);

                // Paging shortcut: a getNearby request with non-zero cursor and a previous nearby
                // location skips the fix and reuses that location. A first page (cursor 0) always
                // takes a fresh fix.
                if (0 != mCursor && null != mPreNearbyLocation
                        && METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {
                    UniSdkUtils.i(TAG, "directly GET_NEARBY");
                    Message message = Message.obtain();
                    message.what = CODE_DIRECT_GET_NEARBY;
                    message.obj = methodId;
                    mWorkerHandler.sendMessage(message);
                } else {
                    // Stored before starting updates, because innerReturn only answers when this
                    // field is non-empty.
                    mCachedMethodId = methodId;
                    startLocReqUpdate(true, CODE_REQ_PERMISSION);
                }
            } else {
                UniSdkUtils.i(TAG, "invalid method tag");
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }
    }

    /**
     * Cleared first, so keys from an earlier request never carry over.
     */
    private void readOtherParams(JSONObject jsonObject) {
        mOtherParams.clear();
        Iterator<?> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = String.valueOf(keys.next());
            mOtherParams.put(key, jsonObject.opt(key));
        }
    }

    /**
     * Public entry point. Parsing and location work are moved to the worker thread, and calls made
     * before init are dropped with a warning.
     */
    @Override
    public void extendFunc(String param) {

        UniSdkUtils.i(TAG, "extendFunc: " + param);

        if (null != mWorkerHandler) {

            Message message = Message.obtain(mWorkerHandler, CODE_EXTEND_FUNC, param);
            mWorkerHandler.sendMessage(message);
        } else {
            UniSdkUtils.w(TAG, "not init yet");
        }
    }

    /**
     * Keeps only the default permissions the manifest declares. If none are declared, the manifest
     * lists nothing, or the lookup fails, both defaults are used.
     */
    private String[] getRuntimePermissions() {

        if (null == runtimePermissions) {

            try {
                PackageInfo packageInfo = myCtx.getPackageManager()
                        .getPackageInfo(myCtx.getPackageName(), PackageManager.GET_PERMISSIONS);

                if (null == packageInfo.requestedPermissions) {
                    runtimePermissions = needPermissions;
                } else {
                    // Example: a manifest declaring only fine location yields just that
                    // permission, so coarse location is never checked or requested.
                    HashSet<String> set = new HashSet<>(
                            Arrays.asList(packageInfo.requestedPermissions));
                    List<String> tmp = new LinkedList<>();
                    for (String t : needPermissions) {
                        if (set.contains(t)) {
                            tmp.add(t);
                        }
                    }
                    if (0 == tmp.size()) {
                        runtimePermissions = needPermissions;
                    } else {
                        runtimePermissions = tmp.toArray(new String[0]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Covers the case where the lookup threw before any value was assigned.
        if (null == runtimePermissions) {
            runtimePermissions = needPermissions;
        }

        return runtimePermissions;
    }

    /**
     * Returns true for an empty array. Otherwise it needs every permission granted with no pending
     * rationale.
     */
    private boolean verifyPermissions(String[] permissions) {

        UniSdkUtils.i(TAG, "verifyPermissions: " + Arrays.toString(permissions));

        for (String p : permissions) {

            int check = ContextCompat.checkSelfPermission(myCtx, p);
            if (PermissionChecker.PERMISSION_GRANTED != check
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, p)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Uses the same test as verifyPermissions, so both agree on what counts as denied.
     */
    private List<String> findDeniedPermissions(String[] permissions) {

        UniSdkUtils.i(TAG, "findDeniedPermissions");

        List<String> denyPermissions = new ArrayList<>();
        for (String t : permissions) {
            int check = ContextCompat.checkSelfPermission(myCtx, t);
            if (PermissionChecker.PERMISSION_GRANTED != check
                    || ActivityCompat.shouldShowRequestPermissionRationale((Activity) myCtx, t)) {
                denyPermissions.add(t);
            }
        }
        return denyPermissions;
    }

    /**
     * Set once in init from the build fields.
     */
    private boolean mInBlackList = false;
    /**
     * Written from lifecycle callbacks and read on the worker thread.
     */
    private boolean mInBackground = false;

    /**
     * On a listed device below Android M the request is answered from the last location without
     * asking. Otherwise only the denied permissions are requested, and a refusal goes through
     * doWhenNoPermissionReturn.
     */
    private void checkPermissions(int reqCode, final String... permissions) {

        UniSdkUtils.i(TAG, "checkPermissions");

        List<String> denyPermissions = findDeniedPermissions(permissions);

        UniSdkUtils.i(TAG, "checkPermissions: " + denyPermissions);

        if (mInBlackList && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            doAfterLocationReturn();
        } else if (0 < denyPermissions.size()) {
            // If nothing is denied, no request is made and the call returns without answering.
            final String[] toDoPermissions = denyPermissions.toArray(new String[0]);
            LbsPermissionUtil.toReqPermission((Activity) myCtx, mMainHandler, reqCode, toDoPermissions, new LbsPermissionUtil.OnDenyCallback() {
                @Override
                public void onDeny() {
                    doWhenNoPermissionReturn(toDoPermissions);
                }
            });
        }
    }

    /**
     * Index into the request arrays. It is always forced into 0..2 by workerExtendFunc.
     */
    private int mModeSelected = MODE_BALANCE;
    private boolean mIgnoreReqSettingsDialog = false;
    /**
     * Copies of the last startLocReqUpdate arguments, read after the settings dialog returns.
     */
    private boolean mCurrentNeedReq = true;
    private int mCurrentReqCode = 0;

    /**
     * Accuracy limit in metres. Fixes with larger uncertainty are rejected.
     */
    private static final int MAX_VALID_ACCURACY = 5000;

    /**
     * A fix counts as valid only if its accuracy is non-zero and at most 5000 m and both
     * coordinates are non-zero. For example, accuracy 6000 fails, which leads to respCode 1000.
     */
    private static boolean checkValid(Location location) {
        return null != location &&
                0.0f != location.getAccuracy() &&
                MAX_VALID_ACCURACY >= location.getAccuracy() &&
                0.0D != location.getLatitude() &&
                0.0D != location.getLongitude();
    }

    /**
     * Each of the four steps checks methodId itself, so for any id at most one of them actually
     * acts. The same location and id are passed to all four.
     */
    private void doItDirectly(Location location, String methodId) {

        UniSdkUtils.i(TAG, "doItDirectly: " + location + ", " + methodId);

        returnLocation(location, methodId);

        getNearby(location, methodId);

        getNearbyReqInfo(location, methodId);

        performOtherExtendMethod(location, methodId);
    }

    /**
     * Joins device, manufacturer, brand, board and model with "#", uppercases the result, and
     * checks whether it contains any listed entry.
     */
    private static boolean isBlackListDeivces() {
        String c = (Build.DEVICE +
                "#" + Build.MANUFACTURER +
                "#" + Build.BRAND +
                "#" + Build.BOARD +
                "#" + Build.MODEL)
                .toUpperCase();
        for (String t : DEVICE_BLACK_LIST) {
            if (c.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * An explicit game id from the request wins. Otherwise YY_GAMEID is used, then JF_GAMEID, and
     * the result may be empty.
     */
    private static String getMyInnerGameId(String overriddenId) {

        if (!TextUtils.isEmpty(overriddenId)) {
            return overriddenId;
        }
        String gid = SdkMgr.getInst().getPropStr("YY_GAMEID");
        if (TextUtils.isEmpty(gid)) {
            gid = SdkMgr.getInst().getPropStr("JF_GAMEID");
        }
        return gid;
    }

    /**
     * Returns "android" only when that sub-object exists. Every other input gives null.
     */
    private static String getLocTag(JSONObject loc) {
        if (null == loc) {
            return null;
        }

        // android 优先
        if (loc.has("android")) {
            return "android";
        }
        return null;
    }

    /**
     * Stops location updates once the reply is sent.
     */
    private void doAfterLocationReturn() {

        doAfterLocationReturn(true);
    }

    /**
     * The fused client's last location is used when Play services are available. A failed or empty
     * result is passed on as null, so innerReturn can fall back to LocationManager.
     */
    private void doAfterLocationReturn(final boolean needStop) {

        try {
            if (isGoogleAvailable) {
                mFusedLocationClient.getLastLocation()
                        .addOnCompleteListener(new OnCompleteListener<Location>() {
                            @Override
                            public void onComplete(Task<Location> task) {

                                UniSdkUtils.i(TAG, "onComplete: " + task);

                                if (task.isSuccessful() && null != task.getResult()) {

                                    Location location = task.getResult();

                                    UniSdkUtils.i(TAG, "onComplete: " + location);

                                    innerReturn(location, needStop);
                                } else {
                                    UniSdkUtils.e(TAG, "No location detected. Make sure location is enabled on the device.");
                                    innerReturn(null, needStop);
                                }
                            }
                        });
            } else {
                // Without Play services the reply always starts from null and relies on
                // LocationManager's last known fixes.
                innerReturn(null, needStop);
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the main looper because ConnectServTask is an AsyncTask started from here. Like
     * WorkerHandler, it holds the instance weakly.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<SdkGoogleLocationX> mRef;

        MainHandler(Looper l, SdkGoogleLocationX inst) {
            super(l);

            mRef = new WeakReference<>(inst);
        }

        @Override
        public void handleMessage(Message msg) {

            final SdkGoogleLocationX inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null inst");
                return;
            }

            switch (msg.what) {

                // Nearby query: the URL is the versioned base plus "/neighbor" and the non-zero
                // query parameters. The task then adds game id and coordinates.
                case CODE_GET_NEIGHBOUR: {
                    final JSONObject config = (JSONObject) msg.obj;
                    ConnectServTask actionTask = new ConnectServTask(inst, inst.getReqUrl()
                            + "/neighbor" + inst.getNearbyQueryParam(), METHOD_GET_NEARBY);

                    actionTask.execute(config);
                    break;
                }
                // A custom method is posted to a path named after its own method id.
                case CODE_PERFORM_OTHER_METHOD: {
                    final JSONObject config = (JSONObject) msg.obj;
                    String methodId = config.optString("methodId");
                    ConnectServTask actionTask = new ConnectServTask(inst, inst.getReqUrl()
                            + "/" + methodId, methodId);

                    actionTask.execute(config);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Answers the pending request at most once. The check is repeated inside the lock, so when two
     * callbacks race only the first one posts CODE_DO_IT.
     */
    private void innerReturn(Location location, boolean needStop) {

        // Stops updates first, so later callbacks do not call again for this request.
        if (needStop) {
            stopLocation();
        }

        if (!TextUtils.isEmpty(mCachedMethodId)) {
            synchronized (SdkGoogleLocationX.class) {
                if (!TextUtils.isEmpty(mCachedMethodId)) {
                    UniSdkUtils.i(TAG, "this is method task");

                    mDoItLocation = location;

                    // The fallback uses getProviders(false), so disabled providers are included.
                    // Among their last known fixes it keeps the newest one that passes checkValid.
                    if (null == mDoItLocation) {
                        // acquire location from android system
                        try {
                            List<String> allProviders = mAndroidLocationManager
                                    .getProviders(false);
                            if (!allProviders.isEmpty()) {
                                for (String provider : allProviders) {
                                    Location androidLoc = mAndroidLocationManager
                                            .getLastKnownLocation(provider);
                                    // Example: a valid fix at time 100 is replaced by a valid fix
                                    // at time 200, while an invalid fix at time 300 is skipped.
                                    if (checkValid(androidLoc) && (null == mDoItLocation
                                            || mDoItLocation.getTime()
                                            < androidLoc.getTime())) {
                                        mDoItLocation = androidLoc;
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    // The final work is posted to the worker thread, where doItDirectly reads
                    // mDoItLocation together with this method id.
                    Message.obtain(mWorkerHandler, CODE_DO_IT, mCachedMethodId).sendToTarget();

                    // Clearing marks the pending request as served; a later callback for the same
                    // request finds it empty and sends nothing. Its 5 s cut-off goes too, so it
                    // cannot end a later request.
                    mCachedMethodId = "";
                    mWorkerHandler.removeMessages(CODE_CUT_REQ_UPDATE);
                }
            }
        }
    }

    /**
     * Written by innerReturn just before posting CODE_DO_IT, and read by the worker when that
     * message runs.
     */
    private Location mDoItLocation;
    /**
     * An empty string means no request is waiting. Any non-empty value marks a request not yet
     * served.
     */
    private String mCachedMethodId = "";
    /**
     * Set from each request's "gameid". Null falls back to the SDK properties.
     */
    private String mCachedGameId = null;
    /**
     * Written on the worker thread and read and cleared by ConnectServTask on its background
     * thread.
     */
    private final Map<String, Object> mOtherParams = new HashMap<>();

    /**
     * Echoes the caller's request back with the permission state added, for example "result": true
     * and "isLBSAuthorization": 1. Errors are swallowed, so on failure no reply is sent.
     */
    private void returnPermissionEnable(JSONObject status) {
        try {
            boolean isAutho = verifyPermissions(getRuntimePermissions());
            status.putOpt("result", isAutho);
            status.putOpt("isLBSAuthorization", isAutho ? 1 : 0);
            status.putOpt("respCode", 0);
            status.putOpt("respMsg", "suc");
            extendFuncCall(status.toString());
        } catch (Exception ignored) {
        }
    }

    /**
     * With neighbor true a fresh single Wi-Fi list is taken from WifiListUtil; otherwise the
     * stored array is used. Every caller here passes true.
     */
    @SuppressWarnings("unused")
    private void appendWifiList(JSONObject toAppend, boolean neighbor) {

        try {
            if (neighbor) {

                toAppend.put("wifi", WifiListUtil.acquireSingleWifiList(myCtx));
            } else {
                toAppend.put("wifi", WifiListUtil.getArray());
            }
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }

        UniSdkUtils.i(TAG, "after appendWifiList: " + toAppend);
    }

    /**
     * Adds the user's SDK properties, the platform and a "MANUFACTURER#BRAND#MODEL" string. A JSON
     * error leaves whatever was added before it.
     */
    private void appendOtherInfo(JSONObject toAppend) {

        try {

            JSONObject user = new JSONObject();
            user.put("username", SdkMgr.getInst().getPropStr("FULL_UIN"));
            user.put("udid", SdkMgr.getInst().getUdid());
            user.put("uid", SdkMgr.getInst().getPropStr("UIN"));
            user.put("roleid", SdkMgr.getInst().getPropStr("USERINFO_UID"));
            user.put("rolename", SdkMgr.getInst().getPropStr("USERINFO_NAME"));
            user.put("rolelevel", SdkMgr.getInst().getPropStr("USERINFO_GRADE"));
            toAppend.put("user", user);
            JSONObject system = new JSONObject();
            system.put("platform", "android");
            toAppend.put("system", system);

            toAppend.put("model", Build.MANUFACTURER
                    + "#" + Build.BRAND
                    + "#" + Build.MODEL);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }

        UniSdkUtils.i(TAG, "after appendOtherInfo: " + toAppend);
    }

    /**
     * Builds the same URL ConnectServTask would use, with game id and, when present, coordinates,
     * so the caller can make the request itself.
     */
    private void appendReqUrl(JSONObject toAppend, String methodId) {

        try {
            String url = getReqUrl() + "/neighbor" + getNearbyQueryParam();
            url += (url.contains("?") ? "&" : "?") + "gameid=" + getMyInnerGameId(mCachedGameId);

            final JSONObject loc = toAppend.optJSONObject("location");
            String locTag = getLocTag(loc);
            if (!TextUtils.isEmpty(locTag)) {
                JSONObject androidJO = loc.optJSONObject(locTag);
                url += ("&lat=" + androidJO.optDouble("lat")
                        + "&log=" + androidJO.optDouble("log"));
            }

            // For getReqInfo the "/neighbor" segment is replaced with "/xxxxxx". Every other
            // method gets the neighbor URL unchanged.
            toAppend.put("reqUrl", METHOD_GET_REQ.equalsIgnoreCase(methodId) ? url.replace("/neighbor", "/xxxxxx") : url);
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }

        UniSdkUtils.i(TAG, "after appendReqUrl: " + toAppend);
    }


    /**
     * Returns {"location": {...}, "respCode": 0, "respMsg": "suc"} for a valid fix, or respCode
     * 1000 with a failure message and no "location" key. With append true the lat, log, addr and
     * accuracy fields also sit directly under "location".
     */
    private JSONObject acquireBaseLocationObject(Location currentLocation, boolean append) {
        UniSdkUtils.i(TAG, "acquireBaseLocationObject");

        JSONObject locationJO = new JSONObject();
        JSONObject bridgeLocation = new JSONObject();
        boolean validLoc = false;

        if (checkValid(currentLocation)) {
            try {
                JSONObject element = new JSONObject();
                element.put("lat", currentLocation.getLatitude());
                element.put("log", currentLocation.getLongitude());
                element.put("addr", AddressUtil.getAddress(myCtx,
                        currentLocation.getLatitude(), currentLocation.getLongitude()));
                element.put("accuracy", currentLocation.getAccuracy());
                element.put("provider", currentLocation.getProvider());

                bridgeLocation.put("android", element);

                if (append) {

                    bridgeLocation.put("lat", currentLocation.getLatitude());
                    bridgeLocation.put("log", currentLocation.getLongitude());
                    bridgeLocation.put("addr", AddressUtil.getAddress(myCtx,
                            currentLocation.getLatitude(), currentLocation.getLongitude()));
                    bridgeLocation.put("accuracy", currentLocation.getAccuracy());
                }

            } catch (Exception e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            // Set even if building the fields threw partway, so a valid fix always reports
            // success, possibly with only some fields filled.
            validLoc = true;
        }

        try {
            if (validLoc) {
                locationJO.putOpt("location", bridgeLocation);
                locationJO.putOpt("respCode", 0);
                locationJO.putOpt("respMsg", "suc");
            } else {
                locationJO.putOpt("respCode", 1000);
                locationJO.putOpt("respMsg", "未获取到有效定位信息");
            }
        } catch (Exception e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }

        UniSdkUtils.i(TAG, "base loc: " + locationJO);

        return locationJO;
    }

    /**
     * Answers getLocation with the flat and "android" forms of the location. An invalid fix gives
     * respCode 1000.
     */
    private void returnLocation(Location currentLocation, String methodId) {
        //return location
        if (METHOD_GET_LOCATION.equalsIgnoreCase(methodId)) {

            UniSdkUtils.i(TAG, "returnLocation: " + currentLocation);

            JSONObject locationJO = acquireBaseLocationObject(currentLocation, true);

            try {
                locationJO.put("methodId", METHOD_GET_LOCATION);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }

            UniSdkUtils.i(TAG, "extendFuncCall: " + locationJO);

            extendFuncCall(locationJO.toString());
        }
    }

    /**
     * Example: distance 500, period 0, limit 20, cursor 0 and serverid "0" give
     * "?distance=500&limit=20". If every value is zero the result is "".
     */
    private String getNearbyQueryParam() {

        String[] PARAMS = {
                "distance", "" + mDistance,
                "period", "" + mPeriod,
                "limit", "" + mLimit,
                "cursor", "" + mCursor,
                "serverid", "" + mServerId
        };

        // strip zero values
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < PARAMS.length; i += 2) {
            if (!"0".equals(PARAMS[i + 1])) {
                if (sb.length() > 0) {
                    // append '&' prefix
                    sb.append("&");
                }

                // append key-value pair
                sb.append(PARAMS[i])
                        .append("=")
                        .append(PARAMS[i + 1]);
            }
        }

        String ret = sb.toString();

        // The "?" is added only when there is at least one pair, so ConnectServTask can choose
        // between "?" and "&" for the game id.
        if (sb.length() > 0) {
            ret = "?" + ret;
        }

        return ret;
    }

    /**
     * Builds the request body and hands it to the main thread for the server call. The reply comes
     * back later from ConnectServTask.
     */
    private void getNearby(Location currentLocation, String methodId) {

        if (METHOD_GET_NEARBY.equalsIgnoreCase(methodId)) {

            // On later pages the stored origin replaces the new fix, so paging stays consistent.
            if (0 != mCursor && null != mPreNearbyLocation) {
                currentLocation = mPreNearbyLocation;
            }

            UniSdkUtils.i(TAG, "getNearby: " + currentLocation);

            JSONObject locationJO = acquireBaseLocationObject(currentLocation, false);

            appendWifiList(locationJO, true);

            appendOtherInfo(locationJO);

            // Stored even when the location is null or invalid, so a later page may reuse an
            // invalid origin.
            mPreNearbyLocation = currentLocation;

            Message message = Message.obtain(mMainHandler, CODE_GET_NEIGHBOUR, locationJO);

            mMainHandler.sendMessage(message);
        }
    }

    /**
     * Returns the request body and URL to the caller instead of calling the server. Wi-Fi, user
     * and URL data are added only when a valid location exists, and the method id is added in
     * every case.
     */
    private void getNearbyReqInfo(Location currentLocation, String methodId) {
        //return location
        if (METHOD_GET_NEARBY_REQ.equalsIgnoreCase(methodId)
                || METHOD_GET_REQ.equalsIgnoreCase(methodId)) {

            if (0 != mCursor && null != mPreNearbyLocation) {
                currentLocation = mPreNearbyLocation;
            }

            UniSdkUtils.i(TAG, "getReqInfo: " + currentLocation);

            JSONObject locationJO = acquireBaseLocationObject(currentLocation, false);

            //success
            if (locationJO.has("location")) {

                //return nearby location with req info
                appendWifiList(locationJO, true);

                appendOtherInfo(locationJO);

                appendReqUrl(locationJO, methodId);

                // Only a valid fix becomes the paging origin here, unlike getNearby.
                mPreNearbyLocation = currentLocation;
            }
            try {
                locationJO.put("methodId", methodId);
            } catch (JSONException e) {
                UniSdkUtils.w(TAG, "" + e.getMessage());
            }
            UniSdkUtils.i(TAG, "extendFuncCall: " + locationJO);

            extendFuncCall(locationJO.toString());
        }
    }

    /**
     * Handles methods reached only through the "lbs" tag. It sends them to the server path named
     * by the method id, whether or not the fix is valid.
     */
    private void performOtherExtendMethod(Location currentLocation, String methodId) {
        if (TextUtils.isEmpty(methodId) || sMethodSet.contains(methodId)) {
            return;
        }

        UniSdkUtils.i(TAG, "performOtherExtendMethod: " + currentLocation);

        JSONObject locationJO = acquireBaseLocationObject(currentLocation, false);

        appendWifiList(locationJO, true);

        appendOtherInfo(locationJO);

        appendReqUrl(locationJO, methodId);
        try {
            locationJO.put("methodId", methodId);
        } catch (JSONException e) {
            UniSdkUtils.w(TAG, "" + e.getMessage());
        }

        // The reqUrl field added above is still sent in the body. The actual call uses "/" plus
        // the method id.
        Message message = Message.obtain(mMainHandler, CODE_PERFORM_OTHER_METHOD, locationJO);

        mMainHandler.sendMessage(message);
    }

    private String getReqUrl() {
        String reqUrl = SdkMgr.getInst().getPropStr("UNISDK_LBS_URL", getPropStr("UNISDK_LBS_URL", URL_TEST));
        if (reqUrl.endsWith("/")) {
            reqUrl = reqUrl.substring(0, reqUrl.length() - 1); //去掉斜杠
        }
        return reqUrl + "/" + SERV_API_VERSION;
    }

    /**
     * Reads the UNISDK_LBS_URL key from channel configuration, which is the value getReqUrl falls
     * back to.
     */
    @Override
    protected void doSepcialConfigVal(JSONObject jo) {
        doConfigVal(jo, "UNISDK_LBS_URL");
    }

    /**
     * These two getters index by mModeSelected, so they rely on init having filled the arrays and
     * on the range check in workerExtendFunc.
     */
    private LocationSettingsRequest getLocationSettingsRequest() {

        return mLocationSettingsRequests[mModeSelected];
    }

    private LocationRequest getLocationRequest() {
        return mLocationRequests[mModeSelected];
    }

}
