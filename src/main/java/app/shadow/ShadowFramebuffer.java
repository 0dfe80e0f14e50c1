/*
 * Builds a framebuffer for a depth-only pass, with a 32-bit float depth texture of the given size
 * attached as its depth buffer. The texture name is kept in textureIds for later sampling.
 * Afterwards the default framebuffer is bound again and the viewport is reset to the screen size,
 * so a current GLES 3.0 context is needed when it is constructed.
 */
package app.shadow;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;

import app.game2.GameOptions;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ShadowFramebuffer {

    /**
     * After construction this holds the single depth texture name created below.
     */
    public int[] textureIds = new int[1];

    public ShadowFramebuffer(int width, int height) {

        int[] frame = new int[1];
        GLES30.glGenFramebuffers(1, frame, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frame[0]);
        // Depth only: no color buffer is drawn
        GLES30.glDrawBuffers(1, new int[] { GLES30.GL_NONE }, 0);
        int[] texId = new int[1];
        GLES30.glGenTextures(1, texId, 0);
        // Binding the texture makes the allocation and parameter calls that follow apply to it.
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texId[0]);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_DEPTH_COMPONENT32F,
                width, height,
                0, GLES30.GL_DEPTH_COMPONENT, GLES30.GL_FLOAT, null);

        // Nearest filtering returns stored depth values without blending neighbouring texels, and
        // clamping keeps coordinates outside 0 to 1 on the edge texels.
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MAG_FILTER,
                GLES30.GL_NEAREST);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_MIN_FILTER,
                GLES30.GL_NEAREST);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_S,
                GLES30.GL_CLAMP_TO_EDGE);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D,
                GLES30.GL_TEXTURE_WRAP_T,
                GLES30.GL_CLAMP_TO_EDGE);

        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER,
                GLES30.GL_DEPTH_ATTACHMENT,
                GLES30.GL_TEXTURE_2D,
                texId[0],
                0);
        textureIds = texId;
        // Unbinding returns drawing to the default framebuffer so later passes do not write into
        // this one.
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        // The viewport is reset to the screen size from GameOptions, not the texture size.
        GLES30.glViewport(0, 0, GameOptions.screenWidth, GameOptions.screenHeight);
    }
}
