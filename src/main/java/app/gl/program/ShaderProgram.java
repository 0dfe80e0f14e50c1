/*
 * Base for GL shader programs: the constructor links the two given shader handles into one program
 * and calls the subclass hooks before and after the link.
 */
package app.gl.program;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;
import android.util.Log;

import util.base.core.helpers.BufferUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class ShaderProgram {

    public static final String TAG = ShaderProgram.class.getName();
    // Shader ids
    public int vertexShaderId;
    public int fragmentShaderId;

    // Program id
    public int programId;

    public abstract void bindAttributes();
    public abstract void getAllUniformLocations();
    public ShaderProgram(int vertexShader, int fragmentShader) {
        vertexShaderId = vertexShader;
        fragmentShaderId = fragmentShader;
        programId = GLES30.glCreateProgram();

        GLES30.glAttachShader(programId, vertexShaderId);
        GLES30.glAttachShader(programId, fragmentShaderId);
        // Attribute locations bound here take effect only at the link below, so this call must
        // come before glLinkProgram.
        bindAttributes();
        GLES30.glLinkProgram(programId);
        GLES30.glValidateProgram(programId);
        // Uniform locations exist only after linking. This runs inside the base constructor,
        // before subclass field initializers, so fields it sets must have no initializers.
        getAllUniformLocations();
        GLES30.glGetError();
        Log.d(TAG, BufferUtil.newStringBuilder("PROGRAM CREATED :").append(programId).toString());
        ByteBuffer bb = ByteBuffer.allocateDirect(16*4);
        bb.order(ByteOrder.nativeOrder());
        bb.asFloatBuffer();
    }
    public void loadMatrix(int handle, float[] buffer) {
        GLES30.glUniformMatrix4fv(handle, 1, false, buffer, 0);
    }

    /**
     * Reads only the first three elements of the array.
     */
    public void loadVector3(int location, float[] buffer) {
        GLES30.glUniform3f(location, buffer[0], buffer[1], buffer[2]);
    }
}
