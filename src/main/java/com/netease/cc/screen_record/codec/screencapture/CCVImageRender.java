package com.netease.cc.screen_record.codec.screencapture;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * Draws one 2D texture as a blended quad into the current framebuffer with a CCVProgram.
 */
public class CCVImageRender {
    /**
     * vertexData, when given, replaces the program's own quad; null buffers fall back to the
     * program's arrays.
     */
    public void RenderWaterMark(int textureId, float[] vertexData, CCVProgram program,
                                FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // Set before LoadProgram so the load uploads this quad.
        if (vertexData != null) {
            program.SetVerTexData(vertexData);
        }
        program.LoadProgram(vertexBuffer, textureBuffer);
        program.SetDrawAttrib();
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(program.mGLUniformTexture, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled so these arrays do not carry into the next program's draw.
        GLES20.glDisableVertexAttribArray(program.mVertexLocation);
        GLES20.glDisableVertexAttribArray(program.mTextureCordLocation);
        // Blending is left off after every watermark, so a draw that follows is opaque unless it
        // enables blending again.
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    /**
     * Holds no GL objects of its own: the program is reset by its owner.
     */
    public void Reset() {
    }
}
