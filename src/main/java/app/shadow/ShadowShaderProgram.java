/*
 * A shader program for the shadow pass built from two raw shader resources. The vertex position
 * attribute is bound to location 0 and texture coordinates to location 1, and the mvpMatrix
 * uniform location is looked up.
 */
package app.shadow;

import android.annotation.TargetApi;
import android.opengl.GLES30;
import android.os.Build;

import app.gl.loader.ShaderLoader;
import app.gl.program.ShaderProgram;
import maya.org.lettris.R;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShadowShaderProgram extends ShaderProgram {

    @Override
    public void bindAttributes() {
        // Attribute bindings take effect only at program link time, so the locations must be bound
        // before the program is linked.
        GLES30.glBindAttribLocation(programId, 0, "in_position");
        GLES30.glBindAttribLocation(programId, 1, "in_textureCoords");
    }

    @Override
    public void getAllUniformLocations() {
        // Get the handles to uniforms
        int mvpMatrixLocation = GLES30.glGetUniformLocation(programId, "mvpMatrix");
    }

    public ShadowShaderProgram(ShaderLoader glShaderLoader) {
        super(ShaderLoader.loadVertexShader("shadowMenguiVertexShader", R.raw.shadow_mengui_vertex_shader),
                ShaderLoader.loadFragmentShader("shadowMenguiFragmentShader", R.raw.shadow_mengui_fragment_shader));
    }
}
