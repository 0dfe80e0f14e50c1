/*
 * Stores a framebuffer's width and height from its constructor, beside public IntBuffer fields for
 * framebuffer, texture, renderbuffer and draw-buffer ids.
 */
package app.gl2;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class FrameBuffer {

	public static final String TAG = FrameBuffer.class.getName();

	public int height; 
	public int width; 

	public IntBuffer frameBufferIds;
	public IntBuffer textureIds;
	public IntBuffer renderBufferIds;
	public IntBuffer drawBuffers;
	
	public FrameBuffer(GL10 gl, int width, int height) {
		this.height = height;

		this.width = width;
	}
}
