/*
 * Draws meshes with one linked GLES 2.0 program: create compiles both shader sources and links
 * them with a_Position and a_Normal as attribute names, and draw sets the matrix, light, colour
 * and texture uniforms, points the attributes at the mesh buffers, then issues an indexed or plain
 * draw. mvMatrix and mvpMatrix are scratch arrays overwritten on every draw.
 */
package app.engine.core.graphics.model3d.drawer;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;

import app.engine.core.graphics.model3d.objects.Mesh;
import app.gl2.ShaderUtil;

/**
 * One linked program for the meshes of one shader id, e.g. shader_light_. Its shaders read
 * a_Position, a_Normal, u_MVPMatrix, u_MVMatrix, u_LightPos, u_Color and u_Texture.
 */
public class MeshDrawer {

    public static final float[] WHITE = {1, 1, 1, 1};

    public int program;
    public float[] mvMatrix = new float[16];
    public float[] mvpMatrix = new float[16];

    public static MeshDrawer create(String id, String vertexShaderCode, String fragmentShaderCode) {
        MeshDrawer drawer = new MeshDrawer();
        drawer.program = ShaderUtil.linkProgram(
                ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode),
                ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode),
                new String[]{"a_Position", "a_Normal"});
        return drawer;
    }

    /**
     * A textureId of -1 binds no texture; null colorWeights draw the mesh white.
     */
    public void draw(Mesh mesh, float[] projectionMatrix, float[] viewMatrix, int textureId, float[] lightPosition, float[] colorWeights) {
        GLES20.glUseProgram(program);

        // Model first, then view, then projection: with column-major matrices the rightmost factor
        // acts on the vertex first, so swapping the operands would place the mesh wrongly.
        Matrix.multiplyMM(mvMatrix, 0, viewMatrix, 0, mesh.modelMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVMatrix"), 1, false, mvMatrix, 0);
        if (lightPosition != null) {
            // When lightPosition is null, u_LightPos keeps whatever value this program last
            // received, since GL uniform values persist per program.
            GLES20.glUniform3f(GLES20.glGetUniformLocation(program, "u_LightPos"), lightPosition[0], lightPosition[1], lightPosition[2]);
        }
        float[] color = colorWeights != null ? colorWeights : WHITE;
        GLES20.glUniform4f(GLES20.glGetUniformLocation(program, "u_Color"), color[0], color[1], color[2], color[3]);
        if (textureId != -1) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
            GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture"), 0);
        }

        FloatBuffer vertices = mesh.getVertexBuffer() != null ? mesh.getVertexBuffer() : mesh.floatVertices;
        // A client-side buffer is read from its current position, so it is rewound before being
        // handed to GL.
        vertices.position(0);
        int positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
        // Three floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(positionAttrib);
        int normalAttrib = GLES20.glGetAttribLocation(program, "a_Normal");
        if (mesh.normals != null) {
            mesh.normals.position(0);
            GLES20.glVertexAttribPointer(normalAttrib, 3, GLES20.GL_FLOAT, false, 0, mesh.normals);
            GLES20.glEnableVertexAttribArray(normalAttrib);
        }

        // Short indices, the type every GLES 2.0 device accepts.
        if (mesh.indices != null && !mesh.skipIndices) {
            Buffer indices = mesh.getShortIndices();
            GLES20.glDrawElements(mesh.drawMode, indices.capacity(), GLES20.GL_UNSIGNED_SHORT, indices);
        } else {
            // Without indices every three floats are one vertex: 36 floats give 12 vertices, which
            // is four triangles with GL_TRIANGLES.
            GLES20.glDrawArrays(mesh.drawMode, 0, vertices.capacity() / 3);
        }

        // Disabling the arrays stops a later draw from reading these buffers for attributes it
        // does not set.
        GLES20.glDisableVertexAttribArray(positionAttrib);
        if (mesh.normals != null) {
            GLES20.glDisableVertexAttribArray(normalAttrib);
        }
    }
}
