package com.netease.insightar.ar;

/**
 * A tracking result as native code fills it: the state, the camera parameters and the camera pose.
 */
public class InsightARResult {
    public int state;
    /**
     * Created up front, so param and camera are not null; their arrays start null.
     */
    public Param param = new Param();
    public Camera camera = new Camera();

    public static class Param {
        public int width;
        public int height;
        public float[] fov;
    }

    public static class Camera {
        public float[] center_opengl;
        public float[] quaternion_opengl;
    }
}
