/*
 * Draws a textured quad through an OpenGL ES 2.0 program that passes positions and texture
 * coordinates straight through and samples one 2D texture. The program is compiled and linked
 * lazily on the first LoadProgram, and Reset deletes it so the next LoadProgram builds it again.
 * Each LoadProgram binds the position and texture-coordinate attributes from caller-supplied
 * buffers or, when those are null, from the instance's own arrays copied into cached direct
 * buffers. All GL calls need a current GL context on the calling thread. Subclasses can supply
 * other shaders through GetVerTexShader and GetFragmentShader if they keep the names
 * vertexPosition, vertexTextureCord and sampleTexture.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class CCVProgram
{
    /**
     * Clip-space corners in the order bottom-left, bottom-right, top-left, top-right, two floats
     * per vertex.
     */
    public static float[] CCVideo_Basic_VerticesLocation =
            {
                    -1.0f, -1.0f,
                    1.0f,  -1.0f,
                    -1.0f, 1.0f,
                    1.0f,  1.0f
            };
    /**
     * One coordinate pair per vertex above, in the same order, so texture (0,0) lands on clip
     * (-1,-1) and (1,1) on (1,1).
     */
    public static float[] CCVideo_Basic_TextureCords    =
            {
                    0.0f, 0.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f
            };
    /**
     * The same corners with v swapped between 0 and 1, which flips the sampled image vertically.
     */
    public static float[] CCVideo_VerticalFlip_TextureCords    =
            {
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    0.0f, 0.0f,
                    1.0f, 0.0f
            };

    /**
     * Direct, native-order buffers kept across draws so a draw with default data reuses memory
     * instead of allocating.
     */
    private FloatBuffer mFbVertex  = null;
    private FloatBuffer mFbTexture = null;

    private float[]     mVertexBuffer;
    private float[]     mTextureBuffer;
    private final String CCVideo_Basic_glVertexShader  =
            " attribute vec4 vertexPosition;\n" +
                    " attribute vec2 vertexTextureCord;\n" +
                    " varying vec2 textureCord;\n" +
                    " void main()\n" +
                    " {\n" +
                    "     gl_Position = vertexPosition;\n" +
                    "     textureCord = vertexTextureCord;\n" +
                    " }\n";
    private final String CCVideo_Basic_glFragmentShader    =
            " precision mediump float;\n" +
                    " uniform sampler2D sampleTexture;\n" +
                    " varying vec2 textureCord;\n" +
                    " void main()\n" +
                    " {\n" +
                    "     gl_FragColor = texture2D(sampleTexture, textureCord);\n" +
                    " }\n";
    /**
     * 0 means no program is built yet; LoadProgram tests this to decide whether to call
     * InitProgram.
     */
    protected int mGLProgram;

    /**
     * Filled by InitProgram from the linked program; glGetAttribLocation gives -1 when the name is
     * not an active attribute.
     */
    protected int mVertexLocation;

    protected int mTextureCordLocation;

    protected int mGLUniformTexture;

    public CCVProgram()
    {
        mVertexBuffer = new float[8];
        // 注意这里不能用简单的赋值 “mVertexBuffer = CCVideo_Basic_VerticesLocation;” ,当有两个EGLRender实例时setVerTexData()会相互影响
        for (int i = 0; i < 8; i++) {
            mVertexBuffer[i] = CCVideo_Basic_VerticesLocation[i];
        }

        mTextureBuffer = new float[8];
        // 注意这里不能用简单的赋值 “mTextureBuffer = CCVideo_Basic_TextureCords;” ,否则多个实例会共享同一数组
        for (int i = 0; i < 8; i++) {
            mTextureBuffer[i] = CCVideo_Basic_TextureCords[i];
        }

        mGLProgram = 0;
    }

    public void Reset()
    {
        if(0 != mGLProgram)
        {
            GLES20.glDeleteProgram(mGLProgram);
        }
        mGLProgram = 0;
    }

    public void SetDrawAttrib()
    {
        //水印，混合绘制模式
        GLES20.glEnable(GLES20.GL_BLEND);
        // Blend for premultiplied alpha: result = src + dst * (1 - srcAlpha), so a source pixel
        // with alpha 0 and colour 0 leaves the frame as it was.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    public float[] GetVerTexData()
    {
        return mVertexBuffer;
    }

    /**
     * Keeps the caller's array itself, so later writes by the caller take effect on the next
     * LoadProgram that uses default vertices.
     */
    public void SetVerTexData(float[] vertexDataBuff)
    {
        mVertexBuffer = vertexDataBuff;
    }

    public float[] GetTextureCordLocation() { return mTextureBuffer;}

    //传在纹理坐标
    public void LoadProgram(FloatBuffer fboVertexBuffer, FloatBuffer fboBuffer)
    {
        // Lazy build: the first call, or the first after Reset, compiles and links before anything
        // is bound.
        if (mGLProgram == 0) {
            InitProgram(GetVerTexShader(), GetFragmentShader());
        }

        // Step 1 Use Program
        GLES20.glUseProgram(mGLProgram);
        // Step 2 VertexLocation
        FloatBuffer uuFbVertex = null;
        // A caller buffer wins; null falls back to this instance's vertex array.
        if (fboVertexBuffer  != null) {
            uuFbVertex = fboVertexBuffer ;
        } else {
            uuFbVertex = getFbVertex(GetVerTexData());
        }
        // Two floats per vertex with an 8-byte stride (2 floats x 4 bytes); GL reads from the
        // buffer's current position, which getFbVertex leaves at 0.
        GLES20.glVertexAttribPointer(mVertexLocation, 2, GLES20.GL_FLOAT, false, 2*4, uuFbVertex );
        GLES20.glEnableVertexAttribArray(mVertexLocation);
        // Step 3 TextureCord
        FloatBuffer uuFbTexture = null;
        if (fboBuffer!= null) {
            uuFbTexture = fboBuffer;
        } else {
           uuFbTexture = getFbTexture(GetTextureCordLocation());
        }
        GLES20.glVertexAttribPointer(mTextureCordLocation, 2, GLES20.GL_FLOAT, false, 2*4, uuFbTexture);
        GLES20.glEnableVertexAttribArray(mTextureCordLocation);
    }

    private void InitProgram(String VertexShader, String FragmentShader)
    {
        // Step 1  load shader
        int vertexShader = LoadShader(GLES20.GL_VERTEX_SHADER, VertexShader);
        int fragmentShader = LoadShader(GLES20.GL_FRAGMENT_SHADER, FragmentShader);

        // Step 2 Create Program
        mGLProgram = GLES20.glCreateProgram();
        // glCreateProgram returns 0 on failure; the shaders are then still deleted and the
        // location lookups run against program 0. Link status is only written to the log.
        if(mGLProgram != 0)
        {
            GLES20.glAttachShader(mGLProgram, vertexShader);
            GLES20.glAttachShader(mGLProgram, fragmentShader);
            GLES20.glLinkProgram(mGLProgram);
            IntBuffer result = IntBuffer.allocate(1);
            GLES20.glGetProgramiv(mGLProgram, GLES20.GL_LINK_STATUS, result);
            Log.i("CCVideo", "Link" + result.array()[0]);
        }
        // The program keeps the shaders it links; they go with it when it is deleted.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);

        // Step 3 Bind location
        mVertexLocation = GLES20.glGetAttribLocation(mGLProgram, "vertexPosition");
        mTextureCordLocation = GLES20.glGetAttribLocation(mGLProgram, "vertexTextureCord");
        mGLUniformTexture = GLES20.glGetUniformLocation(mGLProgram, "sampleTexture");
    }

    /**
     * Returns the shader handle, or 0 if glCreateShader fails.
     */
    private int LoadShader(int shaderType, String source)
    {
        int shader = GLES20.glCreateShader(shaderType);
        if(shader != 0)
        {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        }
        return shader;
    }

    private FloatBuffer getFbVertex(float[] vertexData)
    {
        // Reallocates only when the length changes; for 8 floats the buffer is 32 bytes. clear
        // resets position and limit, put advances the position to 8, and position(0) rewinds it so
        // GL reads from the first float.
        if( null == mFbVertex || mFbVertex.capacity() != vertexData.length)
        {
            mFbVertex = ByteBuffer.allocateDirect(vertexData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        mFbVertex.clear();
        mFbVertex.put(vertexData).position(0);

        return mFbVertex;
    }

    private FloatBuffer getFbTexture(float[] textureCord)
    {
        // Same reuse and rewind steps as getFbVertex, for the texture-coordinate buffer.
        if(null == mFbTexture || mFbTexture.capacity() != textureCord.length)
        {
            mFbTexture = ByteBuffer.allocateDirect(textureCord.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        }
        mFbTexture.clear();
        mFbTexture.put(textureCord).position(0);

        return mFbTexture;
    }

    public String GetFragmentShader()
    {
        return CCVideo_Basic_glFragmentShader;
    }

    public String GetVerTexShader()
    {
        return CCVideo_Basic_glVertexShader;
    }
}
