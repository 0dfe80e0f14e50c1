/*
 * Renders water as a quad drawn once for each entry in waves. It uses a WaterShader and the
 * reflection, refraction and depth textures of a WaterFrameBuffers. The constructor loads the dudv
 * and normal maps, fixes each sampler uniform to a texture unit, uploads the projection and builds
 * the quad's vertex array; render then binds textures to those same units 0 to 4. Positions live
 * in Vector3f entries whose field z holds the Y translation and whose field y holds Z, in the
 * getters, the setters and render alike.
 */
package app.model;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.renderscript.Matrix4f;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import app.gl.loader.TextureLoader;
import app.game2.CameraController;
import app.game2.GameOptions;
import app.game2.scene.SceneLights;
import app.gl.water.Dimensions;
import app.gl.water.Vector3f;
import app.gl.water.WaterFrameBuffers;
import app.gl.water.WaterShader;
import maya.org.lettris.R;
import util.base.core.helpers.BufferUtil;

public class WaterRenderer extends RenderNode {

    public static final String TAG = WaterRenderer.class.getName();

    public WaterShader shader;
    /**
     * Owns the reflection, refraction and depth textures that render samples.
     */
    public WaterFrameBuffers textures;

    /**
     * Holds the vertex array name in width and the vertex count, 6, in height.
     */
    public Dimensions quad;
    public int dudvTexture;
    public int normalTexture;
    /**
     * Shared by all waves and advanced once per render call.
     */
    public float moveFactor = 0;
    /**
     * The translation getters and setters read and write only the first entry; render draws every
     * entry.
     */
    public List<Vector3f> waves;

    public float initX;
    public float initZ;
    public float initY;
    public float scale;

    public WaterRenderer(Context context, WaterShader shader, TextureLoader textureLoader,
                         BitmapFactory.Options options, float[] projectionMatrix,
                         float x, float y, float z, float scale) {

        super(context);

        this.shader = shader;
        this.textures = new WaterFrameBuffers(app.render.BoardSize.PRESET);
        this.dudvTexture = textureLoader.loadTextureWithOptions("DUDV_MAP", R.drawable.drex_water_custom_5, options);
        this.normalTexture = textureLoader.loadTextureWithOptions("NORMAL_MAP", R.drawable.drex_water_custom_6, options);


        Log.d(TAG, BufferUtil.newStringBuilder("textures loaded : dudvTexture = ").append(dudvTexture)
                .append(" normalMap = ").append(normalTexture).toString());
        // glUniform1i acts on the program in use, so the program is bound while the sampler units
        // are assigned.
        GLES30.glUseProgram(shader.programId);


        // Sampler units 0 to 4 set here must match the glActiveTexture units that render binds.
        GLES30.glUniform1i(shader.reflectionTextureLocation, 0);
        GLES30.glUniform1i(shader.refractionTextureLocation, 1);
        GLES30.glUniform1i(shader.dudvMapLocation, 2);
        GLES30.glUniform1i(shader.normalMapLocation, 3);
        GLES30.glUniform1i(shader.depthMapLocation, 4);

        shader.loadMatrix(shader.projectionMatrixLocation, projectionMatrix);

        GLES30.glUseProgram(0);
        {
            List<int[]> vboNames = new ArrayList<>();
            List<int[]> vaoNames = new ArrayList<>();
            List<int[]> vbiNames = new ArrayList<>();

            int[] vaoName = new int[1];
            GLES30.glGenVertexArrays(1, vaoName, 0);
            GLES30.glBindVertexArray(vaoName[0]);

            vaoNames.add(vaoName);

            int varrays = vaoName[0];

            int[] vbo = new int[1];

            GLES30.glGenBuffers(1, vbo, 0);
            vboNames.add(vbo);
            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vbo[0]);

            // 48 bytes hold exactly the 12 floats below: 6 vertices, 2 coordinates each, 4 bytes
            // per float.
            int size = 16 * 3;
            int FLOAT_SIZE = 4;
            ByteBuffer buffer = ByteBuffer.allocateDirect(size);
            buffer.order(ByteOrder.nativeOrder());

            FloatBuffer vertexBuffer = buffer.asFloatBuffer();
            // Two triangles covering the square from -1 to 1 on both axes.
            float[] b = {
                    -1.0f, -1.0f,
                    -1.0f, 1.0f,
                    1.0f, -1.0f,

                    1.0f, -1.0f,
                    -1.0f, 1.0f,
                    1.0f, 1.0f
            };
            vertexBuffer.put(b);
            // flip sets the limit to 12 and rewinds to 0, so GL reads the data from the start.
            vertexBuffer.flip();
            // 6 * FLOAT_SIZE * 2 is also 48 bytes, the whole buffer.
            GLES30.glBufferData(GLES30.GL_ARRAY_BUFFER, 6 * FLOAT_SIZE * 2, vertexBuffer, GLES30.GL_STATIC_DRAW);
            // Attribute 0 takes two tightly packed floats per vertex from the buffer bound now.
            // The VAO records this, so the array buffer can be unbound afterwards.
            GLES30.glVertexAttribPointer(0, 2, GLES30.GL_FLOAT, false, 0, 0);

            GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
            // Unbinding the VAO keeps later buffer and attribute calls from altering the quad's
            // setup.
            GLES30.glBindVertexArray(0);


            quad = new Dimensions(varrays,6);
        }

        this.initX = x;
        this.initZ = z;
        this.initY = y;
        this.scale = scale;

        this.waves = new ArrayList<>();
        this.waves.add(new Vector3f(x,y,z,scale));
    }

    @Override
    public float getTranslateX(){
        return waves.get(0).x;
    }

    @Override
    public float getTranslateY(){
        return waves.get(0).z;
    }

    @Override
    public float getTranslateZ(){
        return waves.get(0).y;
    }

    @Override
    public void setTranslation(float xPos, float zPos, float yPos) {
        translateX = xPos;
        translateY = zPos;
        translateZ = yPos;

        waves.get(0).z = zPos;
        waves.get(0).x = xPos;
        waves.get(0).y = yPos;
    }

    @Override
    public void setTranslationX(float translationX) {
        waves.get(0).x = translationX;
    }

    @Override
    public void setTranslationY(float translationY) {
        waves.get(0).z = translationY;
    }

    @Override
    public void setTranslationZ(float translationZ) {
        waves.get(0).y = translationZ;
    }

    /**
     * Needs the program, textures and VAO built in the constructor; all waves share the same
     * camera, lights, moveFactor and textures.
     */
    public void render(float[] viewMatrix, float[] projectionMatrix, CameraController cameraController,
                       SceneLights lights) {

        GLES30.glUseProgram(this.shader.programId);

        float[] cPos = cameraController.getPosition();

        this.shader.loadMatrix(this.shader.viewMatrixLocation, viewMatrix);
        this.shader.loadVector3(this.shader.cameraPositionLocation, cPos);
        // Sent again on every frame, so a changed projection matrix takes effect here.
        this.shader.loadMatrix(this.shader.projectionMatrixLocation, projectionMatrix);

        // The offset advances per frame, not per unit of time, and wraps into [0, 1). For example,
        // with frameSeconds 1 it gains 0.03 per frame and wraps after about 34 frames.
        this.moveFactor += GameOptions.frameSeconds * 0.03F;
        this.moveFactor %= 1;
        GLES30.glUniform1f(this.shader.moveFactorLocation, this.moveFactor);

        shader.loadVector3(shader.lightColourLocation, lights.lightColour);
        shader.loadVector3(shader.lightPositionLocation, lights.lightPosition);
        // Bind quad vao
        GLES30.glBindVertexArray(this.quad.width);
        // Attribute 0 is enabled on each call because it is disabled again at the end.
        GLES30.glEnableVertexAttribArray(0);


        // Bind reflection
        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.textures.reflectionTexture[0]);

        // Bind refraction
        GLES30.glActiveTexture(GLES30.GL_TEXTURE1);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.textures.refractionTexture[0]);

        // Bind dudv map
        GLES30.glActiveTexture(GLES30.GL_TEXTURE2);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.dudvTexture);

        // Bind normal map in textureUnit 3
        GLES30.glActiveTexture(GLES30.GL_TEXTURE3);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.normalTexture);

        // Bind depthMap texture
        GLES30.glActiveTexture(GLES30.GL_TEXTURE4);
        GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, this.textures.depthTexture[0]);

        // Standard alpha blending mixes the water with what was already drawn, weighted by the
        // water's alpha.
        GLES30.glEnable(GLES30.GL_BLEND);
        GLES30.glBlendFunc(GLES30.GL_SRC_ALPHA, GLES30.GL_ONE_MINUS_SRC_ALPHA);


        for(Vector3f water : this.waves) {
            float x = water.x;
            float y = water.z;
            float z = water.y;
            // Every wave uses the renderer's single scale field, not a per-entry value.
            float s = scale;
            float rx = 0;
            float ry = 0;
            float rz = 0;
            float[] translation = new float[]{x , y , z};
            Matrix4f matrix = new Matrix4f();
            matrix.loadIdentity();

            // Each Matrix4f step post-multiplies, so vertices are scaled by s first and translated
            // last; the three rotations are by zero.
            matrix.translate(translation[0], translation[1], translation[2]);
            matrix.rotate(rx, 1, 0, 0);
            matrix.rotate(ry, 0, 1, 0);
            matrix.rotate(rz, 0, 0, 1);
            matrix.scale(s,s,s);

            float[] modelMatrix = matrix.getArray();

            this.shader.loadMatrix(this.shader.modelMatrixLocation, modelMatrix);
            // Draw!
            GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, this.quad.height);
        }


        // Disable OpenGL states
        GLES30.glDisable(GLES30.GL_BLEND);
        // Texture bindings on units 0 to 4 stay in place; only blending, attribute 0, the VAO and
        // the program are reset.
        GLES30.glDisableVertexAttribArray(0);
        GLES30.glBindVertexArray(0);

        GLES30.glUseProgram(0);
    }

}
