/*
 * Defines the water shader program: it compiles the water vertex and fragment shaders through the
 * shared ShaderLoader cache and records the locations of the twelve uniforms that water drawing
 * sets. Both hooks run from the ShaderProgram constructor, so the location fields are filled
 * before this constructor's body would run.
 */
package app.gl.water;

import android.opengl.GLES30;

import app.gl.loader.ShaderLoader;
import app.gl.program.ShaderProgram;

import maya.org.lettris.R;

public class WaterShader extends ShaderProgram {

    public int modelMatrixLocation;
    public int viewMatrixLocation;
    public int projectionMatrixLocation;
    public int reflectionTextureLocation;
    public int refractionTextureLocation;
    public int dudvMapLocation;
    public int moveFactorLocation;
    public int cameraPositionLocation;

    public int normalMapLocation;
    public int lightColourLocation;
    public int lightPositionLocation;

    public int depthMapLocation;

    @Override
    public void bindAttributes() {
        // Binding position to slot 0 before linking means vertex data for position must be
        // supplied through attribute 0.
        GLES30.glBindAttribLocation(programId, 0, "position");
    }

    @Override
    public void getAllUniformLocations() {

        // Each lookup returns -1 if the linked program has no active uniform of that name, and GL
        // ignores uniform uploads to location -1.
        projectionMatrixLocation = GLES30.glGetUniformLocation(programId, "projectionMatrix");
        viewMatrixLocation = GLES30.glGetUniformLocation(programId, "viewMatrix");
        modelMatrixLocation = GLES30.glGetUniformLocation(programId, "modelMatrix");
        reflectionTextureLocation = GLES30.glGetUniformLocation(programId, "reflectionTexture");
        refractionTextureLocation = GLES30.glGetUniformLocation(programId, "refractionTexture");
        dudvMapLocation = GLES30.glGetUniformLocation(programId, "dudvMap");
        moveFactorLocation = GLES30.glGetUniformLocation(programId, "moveFactor");
        cameraPositionLocation = GLES30.glGetUniformLocation(programId, "cameraPosition");
        normalMapLocation = GLES30.glGetUniformLocation(programId, "normalMap");

        lightColourLocation = GLES30.glGetUniformLocation(programId, "lightColour");
        lightPositionLocation = GLES30.glGetUniformLocation(programId, "lightPosition");

        depthMapLocation = GLES30.glGetUniformLocation(programId, "depthMap");
    }

    public WaterShader(ShaderLoader loader) {
        // The keys are fixed, so every WaterShader reuses the same compiled shader handles.
        super(ShaderLoader.loadVertexShader("waterVertexShader", R.raw.water_vertex_shader),
                ShaderLoader.loadFragmentShader("waterFragmentShader", R.raw.water_fragment_shader));
    }
}
