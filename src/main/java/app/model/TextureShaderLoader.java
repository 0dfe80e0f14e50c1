/*
 * A render node with no vertex buffer that creates an empty RGB texture of 1024 by 768 and links a
 * program from the inherited shader ids. The program binds the attribute a_Position. createTexture
 * and loadProgram both perform the same link.
 */
package app.model;

import android.content.Context;

import java.nio.ByteBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.gl2.ShaderUtil;

public class TextureShaderLoader extends RenderNode {
	public TextureShaderLoader(Context context, int textureId) {
		super(context);
		vertexBuffer = null;
	}

	public void createTexture(GL10 gl){
		// Generate texture.
		IntBuffer intBuffer = IntBuffer.allocate(1);
		// The generated name is bound first so that glTexImage2D allocates storage for it. That
		// storage is 1024 × 768 × 3 = 2,359,296 zero bytes from ByteBuffer.allocate.
		gl.glGenTextures(1, intBuffer);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, intBuffer.get(0));
		intBuffer.get(0);
		gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGB, 1024, 768, 0, GL10.GL_RGB, GL10.GL_UNSIGNED_BYTE, ByteBuffer.allocate(1024 * 768 * 3));

		mProgramHandle = ShaderUtil.linkProgram(vertexShaderId, fragmentShaderId, new String[] {"a_Position"});
	}

	@Override
	public void loadProgram(){
		mProgramHandle = ShaderUtil.linkProgram(vertexShaderId, fragmentShaderId, new String[] {"a_Position"});
	}
}
