/*
 * Creates two offscreen framebuffers for water rendering, one for reflection and one for
 * refraction, each with a colour texture and a depth attachment. The reflection buffer uses a
 * 16-bit depth renderbuffer sized minWidth by maxWidth; the refraction buffer uses a float depth
 * texture sized minHeight by maxHeight. Each attachment goes to whichever framebuffer is bound, so
 * every buffer is created, given its attachments, then unbound before the next one starts.
 */
package app.gl.water;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;

import app.game2.GameOptions;
import app.render.BoardSize;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WaterFrameBuffers {

    public BoardSize size;

    //Reflection
    public int[] reflectionFrameBuffer = new int[1];
    public int[] reflectionTexture = new int[1];

    //Refraction
    public int[] refractionFrameBuffer = new int[1];
    public int[] refractionTexture = new int[1];
    public int[] depthTexture = new int[1];


    public WaterFrameBuffers(BoardSize size) {

        this.size = size;

        // Reflection framebuffer
        reflectionFrameBuffer = createFrameBuffer();

        // Reflection texture attachment
        reflectionTexture = createTextureAttachment(this.size.minWidth, this.size.maxWidth);

        // Reflection depth buffer
        int[] depthBuffer = new int[1];
        GLES30.glGenRenderbuffers(1, depthBuffer, 0);
        GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, depthBuffer[0]);
        GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT16, this.size.minWidth, this.size.maxWidth);
        GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER, depthBuffer[0]);
        unbindFrameBuffer();

        // Refraction framebuffer
        refractionFrameBuffer = createFrameBuffer();

        // Refraction texture attachment
        refractionTexture = createTextureAttachment(this.size.minHeight, this.size.maxHeight);

        // Refraction depth texture
        int[] textures = new int[1];
        int width = this.size.minHeight;
        int height = this.size.maxHeight;
        GLES30.glGenTextures(1, textures, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, textures[0]);
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_DEPTH_COMPONENT32F, width,
                height, 0, GLES30.GL_DEPTH_COMPONENT, GLES30.GL_FLOAT, null);
        // A float depth texture can't be filtered linearly in ES 3.0, so it samples nearest.
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT,
                GLES30.GL_TEXTURE_2D, textures[0], 0);
        // Only this depth texture's handle is kept; the reflection depth renderbuffer handle stays
        // local to the constructor.
        this.depthTexture = textures;
        unbindFrameBuffer();
    }

    /**
     * Leaves the new framebuffer bound, so createTextureAttachment and the depth attachments made
     * next are attached to it; callers must unbind afterwards.
     */
    public final int[] createFrameBuffer() {
        int[] frameBuffer = new int[1];
        GLES30.glGenFramebuffers( 1, frameBuffer, 0);
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, frameBuffer[0]);

        // Directs fragment output of the bound framebuffer to colour attachment 0, the slot
        // createTextureAttachment fills.
        GLES30.glDrawBuffers(1, new int[]{GLES30.GL_COLOR_ATTACHMENT0}, 0);

        return frameBuffer;
    }

    public final int[] createTextureAttachment(int width, int height) {
        int[] texture = new int[1];
        GLES30.glGenTextures(1, texture, 0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, texture[0]);
        // Passing null allocates RGB storage of the given size without uploading pixels, so its
        // contents are undefined until something renders into it.
        GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, width, height,
                0, GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_LINEAR);
        GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_LINEAR);
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, texture[0], 0);
        return texture;
    }

    /**
     * Returns rendering to the default framebuffer and resets the viewport to the full screen size
     * from GameOptions, so it no longer matches a framebuffer's own size.
     */
    public void unbindFrameBuffer(){
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);
        GLES30.glViewport(0, 0 , GameOptions.screenWidth, GameOptions.screenHeight);
    }
}
