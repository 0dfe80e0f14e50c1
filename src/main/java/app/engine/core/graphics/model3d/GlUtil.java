package app.engine.core.graphics.model3d;

import android.opengl.GLES20;
import android.util.Log;

public class GlUtil {

    public static final String TAG = "GlUtil";

    /**
     * Reads (and so clears) one GL error flag and logs it with the operation that raised it.
     */
    public static boolean hasError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e(TAG, op + ": glError " + error);
            return true;
        }
        return false;
    }
}
