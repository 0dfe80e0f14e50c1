/*
 * Base drawable: keeps translation, scale and rotation, turns them into modelMatrix, and draws
 * with a GL ES program from either client-side FloatBuffers or buffer objects. Each draw looks up
 * uniform and attribute locations by name, binds the texture if one is set, and binds vertex data.
 * It then computes the model-view and model-view-projection matrices, sets the light uniform and
 * calls drawPrimitives, which subclasses may override. loadBuffers fills the client buffers used
 * when useBuffers is false. loadProgram links mProgramHandle from vertexShaderId and
 * fragmentShaderId, which must be set first.
 */
package app.model;

import android.content.Context;
import android.opengl.GLES30;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.gl2.ShaderUtil;

public class RenderNode
{


    public Context context;
    /**
     * false draws from the client FloatBuffers via bindClientArrays; true uses buffer objects via
     * bindAttributes.
     */
    public boolean useBuffers = false;
    /**
     * Number of vertices glDrawArrays reads; it must not exceed the vertices held in the bound
     * data.
     */
    public int vertexCount;
    /**
     * Rebuilt from scratch by applyTransform at the start of every draw, so direct edits to it do
     * not survive a draw.
     */
    public float[] modelMatrix = new float[16];
    /**
     * Scratch space that holds the model-view matrix during draw; mvpMatrixResult holds the full
     * model-view-projection.
     */
    public float mvMatrixResult[] = new float[16];
    public float mvpMatrixResult[] = new float[16];


    /**
     * -1 until loadProgram or a subclass assigns a linked program.
     */
    public int mProgramHandle = -1;


    public int mvpMatrixUniform;
    public int mvMatrixUniform;

    /**
     * -1 means no texture, and draw then skips the texture setup.
     */
    public int mTextureHandle = -1;
    public int vertexShaderId;
    public int fragmentShaderId;

    public float translateX=0;
    public float translateY=0;
    public float translateZ=0;

    public float width=1;
    public float height=1;
    public float depth=1;

    public float rotationX;
    public float rotationY;
    public float rotationZ;
    public float scaleX;
    public float scaleY;
    public float scaleZ;

    public float[] positions;
    public float[] colorValues;
    public float[] normals;


    public FloatBuffer vertexBuffer;
    public FloatBuffer colorBuffer;
    public FloatBuffer normalBuffer;
    public FloatBuffer texCoordBuffer;
    public float[] texCoords;
    public int colorAttrib;
    public int texCoordAttrib;
    public int positionAttrib;
    public int normalAttrib;
    public int textureUniform;
    /**
     * Buffer names used by bindAttributes; nothing in this class creates them, so they must be
     * filled before drawing with useBuffers set.
     */
    public int vertexBufferId;
    public int normalBufferId;
    public int colorBufferId;
    public int texCoordBufferId;

    public RenderNode(Context context)
    {
        this.context = context;

        this.rotationX = 0;
        this.rotationY = 0;
        this.rotationZ = 0;
        this.scaleX = 1;
        this.scaleY = 1;
        this.scaleZ = 1;

    }

    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition)
    {
        applyTransform();
        GLES30.glUseProgram(mProgramHandle);
        // Locations are looked up on every draw, so a changed mProgramHandle takes effect at once.
        // Names the program lacks yield -1, and GL ignores uniform calls at -1.
        mvpMatrixUniform = GLES30.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
        mvMatrixUniform = GLES30.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
        textureUniform = GLES30.glGetUniformLocation(mProgramHandle, "u_Texture");

        positionAttrib = GLES30.glGetAttribLocation(mProgramHandle, "a_Position");

        colorAttrib = GLES30.glGetAttribLocation(mProgramHandle, "a_Color");

        normalAttrib = GLES30.glGetAttribLocation(mProgramHandle, "a_Normal");

        texCoordAttrib = GLES30.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

        GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
        // Texture unit 0 is made active above and u_Texture is pointed at it.
        if (mTextureHandle != -1) {
            GLES30.glBindTexture(GL10.GL_TEXTURE_2D, mTextureHandle);
            GLES30.glTexParameteri(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES30.glUniform1i(textureUniform, 0);
        }

        if(useBuffers) bindAttributes();
        else
        {
            bindClientArrays();
        }


        // This multiplies the view matrix by the model matrix, and stores the result in the MV matrix
        // (which then contains model * view).
        Matrix.multiplyMM(mvMatrixResult, 0, viewMatrix, 0, modelMatrix, 0);

        // Pass in the modelview matrix.
        GLES30.glUniformMatrix4fv(mvMatrixUniform, 1, false, mvMatrixResult, 0);


        // This multiplies the modelview matrix by the projection matrix, and stores the result in the MVP matrix
        // (which now contains model * view * projection).
        Matrix.multiplyMM(mvpMatrixResult, 0, projectionMatrix, 0, mvMatrixResult, 0);


        // Pass in the combined matrix.
        GLES30.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrixResult, 0);


        // Pass in the light position.


        GLES30.glUniform3f(lightHandle, lightPosition[0], lightPosition[1], lightPosition[2]);

        // Draw the geometry.
        drawPrimitives();

        if (mTextureHandle!=-1) GLES30.glDisable(GLES30.GL_TEXTURE_2D);
    }

    public void drawPrimitives()
    {
        // Three consecutive vertices per triangle, so Quad's vertexCount of 6 draws two triangles.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLES, 0, vertexCount);
    }








    public float[] getPosition()
    {
        // A new array is made on each call, so callers can change it without moving the node.
        return new float[]{this.translateX,this.translateY,this.translateZ};
    }

    public float getTranslateX()
    {
        return translateX;
    }

    public float getTranslateY()
    {
        return translateY;
    }

    public float getTranslateZ()
    {
        return translateZ;
    }


    /**
     * glGetError reports one error flag per call, and this logs it at debug level only.
     */
    public void checkGlError(String TAG, String glOperation) {
        int error = GLES30.glGetError();

            if (error != GLES30.GL_NO_ERROR) {
                Log.d(TAG, "glError : " + error + " for " + glOperation);

        }
    }

    /**
     * Stores copies of the given vertices, colors, normals and texture coordinates in buffers for use in rendering.
     *
     * @param vertices The vertices to store.
     */

    public void loadBuffers(float[] vertices, float[] colors, float[] normals, float[] textureCoords)
    {
        // Four bytes per float; direct, native-order buffers are what GL reads as client arrays,
        // and position(0) rewinds each one after the put.
        vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(vertices).position(0);

        colorBuffer = ByteBuffer.allocateDirect(colors.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        colorBuffer.put(colors).position(0);

        normalBuffer = ByteBuffer.allocateDirect(normals.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normalBuffer.put(normals).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        texCoordBuffer.put(textureCoords).position(0);
    }

    public void loadProgram()
    {
        // These names match the attributes draw looks up.
        String[] attributes = new String[]
                {
                        "a_Position",
                        "a_Color", "a_Normal", "a_TexCoordinate"
                };

      mProgramHandle = ShaderUtil.linkProgram(vertexShaderId, fragmentShaderId,
                attributes);
    }

    public void bindAttributes()
    {
        // Pass in the position information
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, vertexBufferId);
        GLES30.glEnableVertexAttribArray(positionAttrib);
        GLES30.glVertexAttribPointer(positionAttrib, 3, GLES30.GL_FLOAT, false,
                0, 0);


        // Pass in the normal information
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, normalBufferId);
        GLES30.glEnableVertexAttribArray(normalAttrib);
        GLES30.glVertexAttribPointer(normalAttrib, 3, GLES30.GL_FLOAT, false,
                0, 0);
        // Pass in the color information
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, colorBufferId);
        GLES30.glEnableVertexAttribArray(colorAttrib);
        GLES30.glVertexAttribPointer(colorAttrib, 4, GLES30.GL_FLOAT, false,
                0, 0);


        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, texCoordBufferId);
        GLES30.glEnableVertexAttribArray(texCoordAttrib);
        GLES30.glVertexAttribPointer(texCoordAttrib, 2, GLES30.GL_FLOAT, false,
                0, 0);

        // Clean up
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0);
    }


    public void setRotation(float xRot, float yRot, float zRot)
    {

        rotationX = xRot;
        rotationY = yRot;
        rotationZ =zRot;
    }  public void setScale(float x, float y, float z)
    {

        scaleX = x;
        scaleY = y;
        scaleZ = z;

    }

    public void applyTransform() {



        // Matrices are post-multiplied, so a vertex is rotated about Z, then Y, then X (angles in
        // degrees), then scaled, then translated.
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, translateX, translateY, translateZ);
        Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ);
        Matrix.rotateM(modelMatrix, 0, rotationX, 1.0f, 0.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, rotationY, 0.0f, 1.0f, 0.0f);
        Matrix.rotateM(modelMatrix, 0, rotationZ, 0.0f, 0.0f, 1.0f);


    }
    /**
     * Only the fields change; modelMatrix picks them up at the next draw.
     */
    public void setTranslation(float x, float y, float z)
    {
        this.translateX = x;
        this.translateY = y;
        this.translateZ = z;


    }

    /**
     * Binds the client-side vertex arrays to the shader attributes.
     */
    public void bindClientArrays()
    {
        // GL reads a client array from the buffer's current position, so each buffer is rewound
        // first.
        vertexBuffer.position(0);


        // Pass in the position information

        GLES30.glVertexAttribPointer(positionAttrib, 3, GLES30.GL_FLOAT, false, 0, vertexBuffer);
        GLES30.glEnableVertexAttribArray(positionAttrib);

        // Pass in the color information

        if (colorBuffer != null)
        {
            colorBuffer.position(0);
            GLES30.glVertexAttribPointer(colorAttrib, 4, GLES30.GL_FLOAT, false, 0, colorBuffer);
        }
        GLES30.glEnableVertexAttribArray(colorAttrib);

        // Pass in the normal information

        normalBuffer.position(0);
        GLES30.glVertexAttribPointer(normalAttrib, 3, GLES30.GL_FLOAT, false, 0, normalBuffer);
        GLES30.glEnableVertexAttribArray(normalAttrib);

        // Pass in the texture coordinate information

        texCoordBuffer.position(0);
        GLES30.glVertexAttribPointer(texCoordAttrib, 2, GLES30.GL_FLOAT, false, 0, texCoordBuffer);
        GLES30.glEnableVertexAttribArray(texCoordAttrib);

    }

    public void setTranslationX(float x)
    {
        this.translateX = x;
    }

    public void setTranslationY(float y)
    {
        this.translateY = y;
    }

    public void setTranslationZ(float z)
    {
        this.translateZ = z;
    }
}
