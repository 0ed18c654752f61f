/*
 * Call order: construct with the output size, then call init on the GL thread to compile the plain
 * program and, when asked, the LUT program, then call renderToTexture for each frame. The FBO and
 * its texture are created on the first draw into the FBO and deleted when the output size changes.
 * The vertex buffer holds TextureRotationUtil.CUBE, while the texture coordinate buffer holds the
 * record rect and is rewritten by setRecordRect. captureFrame reads back whatever was last drawn,
 * either from the FBO or from the current surface. resetOpenGLData deletes every GL object, and
 * init can rebuild the programs afterwards.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Scales the screen's external texture to the output size, cropped to the record rect and
 * optionally colour graded through a 512x512 LUT (8x8 tiles of 64 levels). It draws into its own
 * FBO texture or straight into the current surface; every call needs the GL thread.
 */
public class ScreenFBO {
    /**
     * Passes positions and texture coordinates through unchanged.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 vertexPosition;\n" +
            "attribute vec2 vertexTextureCord;\n" +
            "varying vec2 textureCord;\n" +
            "void main() {\n" +
            "    gl_Position = vertexPosition;\n" +
            "    textureCord = vertexTextureCord;\n" +
            "}\n";
    /**
     * Samples an external OES texture, the kind a SurfaceTexture produces.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES sampleTexture;\n" +
            "varying vec2 textureCord;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sampleTexture, textureCord);\n" +
            "}\n";
    /**
     * Blue, scaled to 0..63, picks two neighbouring tiles and mixes them by its fraction; red and
     * green pick the cell inside a tile. For blue 0.5, that is 31.5, so tiles 31 and 32 are mixed
     * half and half, and tile 31 sits at column 7, row 3, starting at pixel (448, 192). lutLevel
     * 0..10 maps to a blend of 0..1, so 5 gives half graded colour.
     */
    private static final String LUT_FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES sampleTexture;\n" +
            "uniform sampler2D lutTexture;\n" +
            "uniform float lutLevel;\n" +
            "varying vec2 textureCord;\n" +
            "vec2 tile(float index, vec3 c) {\n" +
            "    vec2 pos = vec2(mod(index, 8.0), floor(index / 8.0));\n" +
            "    return (pos * 64.0 + 0.5 + c.rg * 63.0) / 512.0;\n" +
            "}\n" +
            "void main() {\n" +
            "    vec4 color = texture2D(sampleTexture, textureCord);\n" +
            "    float blue = color.b * 63.0;\n" +
            "    vec4 graded = mix(texture2D(lutTexture, tile(floor(blue), color.rgb)),\n" +
            "            texture2D(lutTexture, tile(ceil(blue), color.rgb)), fract(blue));\n" +
            "    gl_FragColor = vec4(mix(color.rgb, graded.rgb, clamp(lutLevel / 10.0, 0.0, 1.0)), color.a);\n" +
            "}\n";

    private int mOutputWidth;
    private int mOutputHeight;
    /**
     * 0 means the program has not been built; init builds it, and resetOpenGLData sets it back to
     * 0.
     */
    private int mProgram = 0;
    private int mLutProgram = 0;
    /**
     * -1 means no FBO yet; the FBO and mTextureId are created and deleted together.
     */
    private int mFrameBuffer = -1;
    private int mTextureId = -1;
    /**
     * Tells captureFrame whether to read from the FBO or from the current surface.
     */
    private boolean mRender2FBO = false;
    private final FloatBuffer mVertex;
    private final FloatBuffer mTextureCords;

    public ScreenFBO(int outputWidth, int outputHeight) {
        mOutputWidth = outputWidth;
        mOutputHeight = outputHeight;
        // 32 bytes hold 8 floats: four vertices of x, y.
        mVertex = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertex.put(TextureRotationUtil.CUBE).position(0);
        mTextureCords = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The default rect records the whole screen.
        setRecordRect(null);
    }

    /**
     * Each program is built only if it does not exist yet, so init can be called again after
     * resetOpenGLData.
     */
    public void init(boolean render2FBO, boolean isLut) {
        mRender2FBO = render2FBO;
        if (mProgram == 0) {
            mProgram = buildProgram(FRAGMENT_SHADER);
        }
        if (isLut && mLutProgram == 0) {
            mLutProgram = buildProgram(LUT_FRAGMENT_SHADER);
        }
    }

    /**
     * The quad samples the screen texture in normalized coordinates, so the input size needs no
     * state here.
     */
    public void setInputSize(int width, int height) {
    }

    public void setOutputSize(int width, int height) {
        // The FBO texture is sized to the old output, so it is deleted and then recreated at the
        // next FBO draw.
        if (width != mOutputWidth || height != mOutputHeight) {
            mOutputWidth = width;
            mOutputHeight = height;
            deleteFrameBuffer();
        }
    }

    /**
     * The rect is normalized with a bottom-left origin; null records the whole screen.
     */
    public void setRecordRect(RectF rect) {
        RectF r = rect != null ? rect : new RectF(0, 0, 1, 1);
        // Writes the four corners in strip order; for the null rect this is (0,0), (1,0), (0,1),
        // (1,1).
        mTextureCords.put(new float[]{r.left, r.top, r.right, r.top, r.left, r.bottom, r.right, r.bottom}).position(0);
    }

    public int renderToTexture(int screenTextureId, boolean render2FBO) {
        return draw(mProgram, screenTextureId, -1, 0, render2FBO);
    }

    public int renderToTexture(int screenTextureId, int lutTextureId, float lutLevel, boolean render2FBO) {
        // Falls back to the plain program when no LUT program was built; the LUT arguments are
        // then ignored by draw.
        return draw(mLutProgram != 0 ? mLutProgram : mProgram, screenTextureId, lutTextureId, lutLevel, render2FBO);
    }

    /**
     * Returns mTextureId, which is -1 while no FBO has been created, even when the draw went to
     * the current surface.
     */
    private int draw(int program, int screenTextureId, int lutTextureId, float lutLevel, boolean render2FBO) {
        if (render2FBO) {
            bindFrameBuffer();
        }
        GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "vertexPosition");
        int cord = GLES20.glGetAttribLocation(program, "vertexTextureCord");
        // Stride 8 bytes = 2 floats per vertex; the same layout is used for the texture
        // coordinates.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 8, mVertex);
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glVertexAttribPointer(cord, 2, GLES20.GL_FLOAT, false, 8, mTextureCords);
        GLES20.glEnableVertexAttribArray(cord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, screenTextureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sampleTexture"), 0);
        // The LUT is bound to unit 1 only for the LUT program with a real LUT texture.
        if (program == mLutProgram && lutTextureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, lutTextureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "lutTexture"), 1);
            GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "lutLevel"), lutLevel);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(cord);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        if (render2FBO) {
            // Rebinding the default framebuffer makes later draws go to the window surface again.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        return mTextureId;
    }

    /**
     * Reads the last drawn frame, flipped upright and scaled; null when the read fails.
     */
    public Bitmap captureFrame(float scale) {
        // RGBA takes 4 bytes per pixel; for example, 1280x720 needs 3,686,400 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(mOutputWidth * mOutputHeight * 4).order(ByteOrder.nativeOrder());
        // Reads from the FBO when frames are drawn there; otherwise glReadPixels reads the current
        // surface.
        if (mRender2FBO) {
            bindFrameBuffer();
        }
        GLES20.glReadPixels(0, 0, mOutputWidth, mOutputHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        if (mRender2FBO) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }
        try {
            Bitmap frame = Bitmap.createBitmap(mOutputWidth, mOutputHeight, Bitmap.Config.ARGB_8888);
            frame.copyPixelsFromBuffer(pixels);
            Matrix m = new Matrix();
            // The negative y scale flips the image, because GL rows start at the bottom; a scale
            // of 0.5 halves each side.
            m.postScale(scale, -scale);
            Bitmap upright = Bitmap.createBitmap(frame, 0, 0, mOutputWidth, mOutputHeight, m, true);
            // The unflipped copy is recycled unless createBitmap returned that same bitmap.
            if (upright != frame) {
                frame.recycle();
            }
            return upright;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getTextureId() {
        return mTextureId;
    }

    private void bindFrameBuffer() {
        // Created lazily: an empty texture at the current output size, attached as colour 0 of a
        // new framebuffer.
        if (mFrameBuffer == -1) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            mTextureId = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureId);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, mOutputWidth, mOutputHeight, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glGenFramebuffers(1, ids, 0);
            mFrameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, mTextureId, 0);
        }
        // Binds on every call, so each FBO draw or read targets the FBO.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffer);
    }

    private void deleteFrameBuffer() {
        if (mFrameBuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mFrameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{mTextureId}, 0);
            mFrameBuffer = -1;
            mTextureId = -1;
        }
    }

    private static int buildProgram(String fragmentShader) {
        int program = GLES20.glCreateProgram();
        int vertex = compile(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compile(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
        GLES20.glAttachShader(program, vertex);
        GLES20.glAttachShader(program, fragment);
        GLES20.glLinkProgram(program);
        // The program keeps the shaders it links; they go with it when it is deleted.
        GLES20.glDeleteShader(vertex);
        GLES20.glDeleteShader(fragment);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    /**
     * Deletes the FBO, its texture and both programs, and resets the handles so that init and the
     * next FBO draw rebuild them.
     */
    public void resetOpenGLData() {
        deleteFrameBuffer();
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        if (mLutProgram != 0) {
            GLES20.glDeleteProgram(mLutProgram);
            mLutProgram = 0;
        }
    }

    public void release() {
        resetOpenGLData();
    }
}
