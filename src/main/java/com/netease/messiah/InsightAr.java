/*
 * Wraps an AR session and pushes its results to native code. The constructor builds one callback
 * object, which start hands to the session. It forwards anchors of type 0 and, in tracking states
 * 2, 5 and 7, the camera pose, binding the background texture on the first such frame of each run.
 * The expected order is initialize, the camera and support checks, setKeySecret, start, then
 * update on each frame and stop at the end. hitTest turns fractional screen coordinates into
 * pixels before sending a valid hit to native.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.insightar.ar.InsightARAnchorData;
import com.netease.insightar.ar.InsightARResult;
import com.netease.insightar.ar.InsightARSession;
import com.netease.insightar.callback.OnInsightARCallback;

public class InsightAr {

    /*================= MSG =================*/
    public static final String CAMERA_PERMISSION = android.Manifest.permission.CAMERA;
    /**
     * Request code passed with the camera permission request, so the permission result comes back
     * tagged with this value.
     */
    public static final int CAMERA_PERMISSION_CODE = 0x01;

    /*================= STATIC =================*/
    private static InsightAr instance = null;

    public static InsightAr getInstance() {
        return instance;
    }
    /*================= END =================*/

    private Activity mActivity = null;
    private InsightARSession mArSession = null;
    private OnInsightARCallback mCallbacks;

    /**
     * True means the next tracked frame must bind the background texture; the first bind clears it
     * and stop sets it again.
     */
    private boolean mBindingTexture = true;

    public InsightAr(Activity activity) {
        mActivity = activity;
        mCallbacks = new OnInsightARCallback() {
            @Override
            public void onAnchorAdded(InsightARAnchorData data) {
                Log.e("Messiah", "onAnchorAdded_Java");
                // only image anchors are forwarded
                if (data.type == 0)
                    InsightAr.NativeOnAnchorAdded(data.identifier, data.center, data.rotation, data.scale, data.isValid == 1 ? true : false);
            }

            @Override
            public void onAnchorUpdated(InsightARAnchorData data) {
                Log.e("Messiah", "onAnchorUpdated_Java");
                if (data.type == 0)
                    InsightAr.NativeOnAnchorUpdated(data.identifier, data.center, data.rotation, data.scale, data.isValid == 1 ? true : false);
            }

            @Override
            public void onAnchorRemoved(InsightARAnchorData data) {
                if (data.type == 0)
                    InsightAr.NativeOnAnchorRemoved(data.identifier);
            }

            @Override
            public void onARError(int error_code, String msg) {
                Log.e("InsightAR", msg);
            }

            @Override
            public void onArRecognized(String json, int state, boolean is3D) {

            }

            @Override
            public void onArMaskUpdated(long handle, int state, int channel, int node_id, int texture_id) {

            }

            @Override
            public void onTracking(InsightARResult result)
            {
                int state = result.state;
                // Only these three states send data to native; in any other state the frame is
                // ignored.
                if (state == 2
                        || state == 5
                        || state == 7) {

                    if(mBindingTexture)
                    {
                        // Uses the first background texture handle with the frame's width and
                        // height, and only once per run, because the flag is cleared straight
                        // after.
                        InsightAr.NativeBindTexture(mArSession.iarGetBackgroundTexture()[0], result.param.width, result.param.height);
                        mBindingTexture = false;
                    }

                    // fov[0] and fov[1] go out as the horizontal and vertical field of view, with
                    // the OpenGL-space position and quaternion.
                    InsightAr.NativeUpdateCamera(result.param.fov[0], result.param.fov[1], result.camera.center_opengl, result.camera.quaternion_opengl);
                }
            }

        };
    }

    public void initialize() {
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Returns whether the camera permission is granted now; if not, it starts the permission
     * request and still returns false, so the caller has to check again after the user answers.
     */
    public boolean isCameraAvaiable() {
        boolean permission_granted = ContextCompat.checkSelfPermission(mActivity, CAMERA_PERMISSION) == PackageManager.PERMISSION_GRANTED;
        if (!permission_granted) {
            ActivityCompat.requestPermissions(mActivity, new String[]{CAMERA_PERMISSION}, InsightAr.CAMERA_PERMISSION_CODE);
        }
        return permission_granted;
    }

    public boolean isSupported() {
        int ar_support = InsightARSession.iarSupport(mActivity);
        int ar_availibility = InsightARSession.iarCheckAvailability(mActivity, 1);

        // Both must hold: the support query returns 1 and the availability check returns 0.
        return ar_support == 1 && ar_availibility == 0;
    }

    /**
     * Creates the session lazily, and start reuses that same object, so the key registered here
     * belongs to the session that start initialises.
     */
    public void setKeySecret(String key, String secret) {
        if (mArSession == null) {
            mArSession = new InsightARSession();
        }
        mArSession.iarRegister(key, secret);
    }

    public void start(String assets_path) {
        if (mArSession == null) {
            mArSession = new InsightARSession();
        }
        // Both paths hang off one root; for example "ar" gives "ar/config" and "ar/assets".
        String config_path = assets_path + "/config";
        String resource_path = assets_path + "/assets";
        mArSession.iarInit(mActivity, config_path, resource_path, mCallbacks);
        mArSession.useRightCoords();

    }

    /**
     * Requires that setKeySecret or start has created the session; resetting the flag makes the
     * next run bind its texture again.
     */
    public void stop(){
        mBindingTexture = true;
        mArSession.iarStop();
    }

    public void update() {
        mArSession.iarUpdateOnGLThread();
    }

    /**
     * x and y are fractions of the screen: on a 1080-pixel-wide display, x = 0.5 is sent to native
     * as 540. The session itself receives the raw fractions, and only a hit with isValid 1 is
     * reported.
     */
    public void hitTest(float x, float y) {
        if (mArSession != null) {
            InsightARAnchorData data = mArSession.iarGetLastHitTest(x, y);
            DisplayMetrics displayMetrics = new DisplayMetrics();
            mActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            if (data.isValid == 1) {
                NativeOnHitTest(displayMetrics.widthPixels * x, displayMetrics.heightPixels * y, data.center[0], data.center[1], data.center[2]);
            }
        }
    }


    //Native Methods
    public static native void NativeRegisterClass();

    public static native void NativeOnHitTest(float x, float y, float i, float j, float k);

    public static native void NativeBindTexture(int cid, int nWidth, int nHeight);

    public static native void NativeOnAnchorAdded(String id, float[] center, float[] rotation, float[] scale, boolean isValid);

    public static native void NativeOnAnchorUpdated(String id, float[] center, float[] rotation, float[] scale, boolean isValid);

    public static native void NativeOnAnchorRemoved(String id);

    public static native void NativeUpdateCamera(float fovX, float fovY, float[] center, float[] rotation);
}
