package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Texture helpers; each call needs a current GL context.
 */
public class GlUtil {
    /**
     * A texture for a SurfaceTexture, such as the one the virtual display draws into.
     */
    public static int getExternalOESTextureID() {
        int[] texture = new int[1];
        GLES20.glGenTextures(1, texture, 0);
        // Bound so that the parameters set next apply to this texture.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        setParameters(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        return texture[0];
    }

    /**
     * Uploads the bitmap into textureId, or into a new texture when it is -1, and returns the
     * texture; the bitmap is recycled after the upload when asked.
     */
    public static int loadTexture(Bitmap bitmap, int textureId, boolean recycle) {
        // -1 means no texture yet. An existing id is re-uploaded in place, and its size may
        // change.
        if (textureId == -1) {
            int[] texture = new int[1];
            GLES20.glGenTextures(1, texture, 0);
            textureId = texture[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        setParameters(GLES20.GL_TEXTURE_2D);
        // The upload takes the bitmap's own size and format. After it GL holds its own copy, so
        // recycling is allowed.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        if (recycle) {
            bitmap.recycle();
        }
        return textureId;
    }

    private static void setParameters(int target) {
        // Linear filtering with clamp-to-edge and no mipmaps is what external OES textures accept,
        // so the same settings suit both targets.
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }
}
