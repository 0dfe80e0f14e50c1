/*
 * Creates one 2D texture name through the GL10 interface, keeps it in id, and sets nearest
 * filtering and clamp-to-edge wrapping on both axes. The texture is still bound to GL_TEXTURE_2D
 * when the constructor returns.
 */
package app.gl2;

import android.content.Context;
import android.opengl.GLES30;

import javax.microedition.khronos.opengles.GL10;

public class Texture {
	
	public int id;
	
	public Texture(Context context, GL10 gl) {
		final int[] textureHandle = new int[1];

		gl.glGenTextures(1, textureHandle, 0);
		id = textureHandle[0] ; 
		
		gl.glBindTexture(GLES30.GL_TEXTURE_2D, id);
		gl.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER,GLES30.GL_NEAREST);	
        gl.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
        
		gl.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
	}
}
