/*
 * Builds a flat two-triangle rectangle in the XY plane facing +Z, sized and placed from a
 * ScenePiece, white, with texture coordinates. Its draw resets modelMatrix to a plain translation
 * before handing over to AnimatedModel's draw.
 */
package app.model;

import android.content.Context;
import android.opengl.Matrix;

import app.theme.ScenePiece;

import javax.microedition.khronos.opengles.GL10;

public class Quad extends AnimatedModel
{

    /**
     * One white RGBA color for each of the six vertices.
     */
    public final float colors[] =
            {
                    1, 1, 1, 1,

                    1, 1, 1, 1,

                    1, 1, 1, 1,

                    1, 1, 1, 1,

                    1, 1, 1, 1,

                    1, 1, 1, 1,

            };


    public final float quadNormals[] =
            {
                    // first triangle
                    0f, 0f, 1f,
                    0f, 0f, 1f,
                    0f, 0f, 1f,

                    // second triangle
                    0f, 0f, 1f,
                    0f, 0f, 1f,
                    0f, 0f, 1f

            };


    /**
     * These pair with the vertices in order. The first vertex (-w, h) gets (0, 0), so v grows
     * downward across the quad.
     */
    public final float quadTexCoords[] =
            {
                    0.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 0.0f,
                    0.0f, 1.0f,
                    1.0f, 1.0f,
                    1.0f, 0.0f,
            };


    /**
     * width and height are used as half-extents, so a piece of width 1 gives a quad 2 units wide.
     */
    public Quad(Context context, ScenePiece piece, int style )
    {
        super(context);
        this.translateX = piece.posX;
        this.translateY = piece.posY;
        this.translateZ = piece.posZ;
        setCurrentRotation(0, this.rotationY, 0);
        width = piece.width;
        height = piece.height;
        motion.style = style;
        vertexCount = 6;
        // width and height must be set before this line, because buildVertices reads them.
        loadBuffers(buildVertices(), colors, quadNormals, quadTexCoords);
    }
    /**
     * Any call with a fourth boolean picks this constructor, even if it is false. Halving the size
     * makes the quad span exactly piece.width by piece.height.
     */
    public Quad(Context context, ScenePiece piece, int style, boolean unscaled )
    {
        super(context);
        this.translateX = piece.posX;
        this.translateY = piece.posY;
        this.translateZ = piece.posZ;
        rotationY =0;
        setCurrentRotation(0, 0, 0);

        width = piece.width/2f;
        height = piece.height/2f;
        motion.style = style;
        vertexCount = 6;
        loadBuffers(buildVertices(), colors, quadNormals, quadTexCoords);
    }

    @Override
    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition)
    {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, translateX, translateY, translateZ);

        super.draw(gl, viewMatrix, projectionMatrix, lightHandle, lightPosition);
    }


    /**
     * Both triangles wind counter-clockwise when seen from +Z for positive w and h.
     */
    public float[] buildVertices()
    {
        float w = width;
        float h = height;

        // Define points for two triangles.

        // X, Y, Z
        final float[] triangleVertices =
                {

                        // first triangle
                        -w * 1.0f, h * 1.0f, 0.0f,
                        -w * 1.0f, h * -1.0f, 0.0f,
                        w * 1.0f, h * 1.0f, 0.0f,

                        // second triangle
                        -w * 1.0f, h * -1.0f, 0.0f,
                        w * 1.0f, h * -1.0f, 0.0f,
                        w * 1.0f, h * 1.0f, 0.0f,


                };


        return triangleVertices;
    }
}
