/*
 * Compiles single GLSL shaders and links a vertex and a fragment shader into a program through
 * GLES30. On failure, each method logs the driver's info log, deletes the object it created and
 * throws a RuntimeException, so a returned handle is always nonzero.
 */
package app.gl2;

import android.opengl.GLES30;
import android.util.Log;

import util.base.core.helpers.BufferUtil;

public class ShaderUtil {

	public static final String TAG = ShaderUtil.class.getName();

	public static int compileShader(int shaderType, String shaderSource) {
		int shaderHandle = GLES30.glCreateShader(shaderType);
		if (shaderHandle != 0) {

			GLES30.glShaderSource(shaderHandle, shaderSource);

			GLES30.glCompileShader(shaderHandle);
			final int[] compileStatus = new int[1];
			GLES30.glGetShaderiv(shaderHandle, GLES30.GL_COMPILE_STATUS, compileStatus, 0);

			// A status of zero means compilation failed; the handle is reset to 0 so the shared
			// check below throws.
			if (compileStatus[0] == 0) {
				Log.e(TAG, BufferUtil.newStringBuilder("Error compiling shader: ").append( GLES30.glGetShaderInfoLog(shaderHandle)).toString());

				GLES30.glDeleteShader(shaderHandle);

				shaderHandle = 0;
			}
		}

		if (shaderHandle == 0) {
			throw new RuntimeException("Error creating shader. haderType = " + shaderType);
		}
		return shaderHandle;
	}

	public static int linkProgram(int vertexShaderHandle, int fragmentShaderHandle, String[] attributeNames) {
		int programHandle = GLES30.glCreateProgram();

		if (programHandle != 0) {

			GLES30.glAttachShader(programHandle, vertexShaderHandle);
			GLES30.glAttachShader(programHandle, fragmentShaderHandle);

			// Attribute i is bound to location i, so the order of attributeNames fixes the
			// locations; bindings only take effect at link time, which is why this runs before
			// glLinkProgram.
			for (int i = 0, len = attributeNames.length; i < len; i++) {
				GLES30.glBindAttribLocation(programHandle, i, attributeNames[i]);
			}

			GLES30.glLinkProgram(programHandle);

			final int[] linkStatus = new int[1];
			GLES30.glGetProgramiv(programHandle, GLES30.GL_LINK_STATUS, linkStatus, 0);

			if (linkStatus[0] == 0) {
				Log.e(TAG, BufferUtil.newStringBuilder("Error compiling program: ").append(GLES30.glGetProgramInfoLog(programHandle)).toString());
				GLES30.glDeleteProgram(programHandle);

				programHandle = 0;
			}
		} else {
			int result = GLES30.glGetError();
			Log.e(TAG, "error creating program : " + result);

		}

		if (programHandle == 0) {
			int result = GLES30.glGetError();
			// The error is shown in decimal and as eight hex digits, for example 1282 prints as
			// 1282 ( 0x00000502 ).
			throw new RuntimeException("Error compiling program : GLES30.glCreateProgram() return 0. Last GLError : "+ result + " ( " + String.format("0x%08X",result)+" )" );
		}

		return programHandle;
	}
}
