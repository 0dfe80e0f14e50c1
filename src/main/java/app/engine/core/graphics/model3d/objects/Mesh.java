package app.engine.core.graphics.model3d.objects;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.ShortBuffer;

import app.engine.core.graphics.model3d.transform.Transform;

/**
 * One model read from an asset: positions in floatVertices (x, y, z per vertex) and triangle
 * indices in indices, placed in the world by position, rotation (degrees) and scale.
 */
public class Mesh {

    public String id;
    public String name;
    public String texturePath;
    public String textureFile;
    public Object texture;
    public byte[] textureData;

    public float[] position = new float[3];
    public float[] rotation = new float[3];
    public float scale = 1;
    public Transform transform;
    public float[] modelMatrix = new float[16];

    public float[] colors;
    public FloatBuffer normals;
    public FloatBuffer normalsBuffer;
    public FloatBuffer texCoords;
    public FloatBuffer textureCoordsBuffer;
    public FloatBuffer colorsBuffer;
    public FloatBuffer floatVertices;
    public Buffer indices;
    public boolean skipIndices = false;
    public int drawMode = GLES20.GL_TRIANGLES;

    public FloatBuffer vertexBuffer;
    public ShortBuffer shortIndices;

    public Mesh() {
        Matrix.setIdentityM(modelMatrix, 0);
    }

    public void setScale(float scale) {
        this.scale = scale;
        updateModelMatrix();
    }

    /**
     * Multiplies the current scale, so two calls with 18 give 324.
     */
    public void applyScale(float factor) {
        this.scale *= factor;
        updateModelMatrix();
    }

    /**
     * The vertex buffer drawn is a view of the positions read, with its own read position.
     */
    public void prepareVertices() {
        vertexBuffer = floatVertices.duplicate();
        vertexBuffer.position(0);
    }

    /**
     * One normal per vertex: the sum of the normals of the triangles sharing it, normalised.
     */
    public void prepareNormals() {
        IntBuffer triangles = (IntBuffer) indices;
        float[] sums = new float[floatVertices.capacity()];
        for (int t = 0; t + 2 < triangles.capacity(); t += 3) {
            int a = triangles.get(t) * 3, b = triangles.get(t + 1) * 3, c = triangles.get(t + 2) * 3;
            float ux = floatVertices.get(b) - floatVertices.get(a), uy = floatVertices.get(b + 1) - floatVertices.get(a + 1), uz = floatVertices.get(b + 2) - floatVertices.get(a + 2);
            float vx = floatVertices.get(c) - floatVertices.get(a), vy = floatVertices.get(c + 1) - floatVertices.get(a + 1), vz = floatVertices.get(c + 2) - floatVertices.get(a + 2);
            float[] n = {uy * vz - uz * vy, uz * vx - ux * vz, ux * vy - uy * vx};
            for (int v : new int[]{a, b, c}) {
                sums[v] += n[0];
                sums[v + 1] += n[1];
                sums[v + 2] += n[2];
            }
        }
        for (int v = 0; v < sums.length; v += 3) {
            float length = Matrix.length(sums[v], sums[v + 1], sums[v + 2]);
            if (length > 0) {
                sums[v] /= length;
                sums[v + 1] /= length;
                sums[v + 2] /= length;
            }
        }
        normals = ByteBuffer.allocateDirect(sums.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        normals.put(sums).position(0);
    }

    /**
     * The loaders read no texture coordinates, so there is nothing to prepare.
     */
    public void prepareTextures() {
    }

    /**
     * Translation, then rotation about X, Y and Z, then the scale (times the transform's scale).
     */
    public void updateModelMatrix() {
        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, position[0], position[1], position[2]);
        Matrix.rotateM(modelMatrix, 0, rotation[0], 1, 0, 0);
        Matrix.rotateM(modelMatrix, 0, rotation[1], 0, 1, 0);
        Matrix.rotateM(modelMatrix, 0, rotation[2], 0, 0, 1);
        if (transform != null) {
            Matrix.scaleM(modelMatrix, 0, transform.scale[0], transform.scale[1], transform.scale[2]);
        }
        Matrix.scaleM(modelMatrix, 0, scale, scale, scale);
    }

    /**
     * Null until prepareVertices runs.
     */
    public FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    /**
     * The triangle indices as shorts, made on the first call.
     */
    public Buffer getShortIndices() {
        if (shortIndices == null) {
            IntBuffer ints = (IntBuffer) indices;
            shortIndices = ByteBuffer.allocateDirect(ints.capacity() * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            for (int i = 0; i < ints.capacity(); i++) {
                shortIndices.put((short) ints.get(i));
            }
            shortIndices.position(0);
        }
        return shortIndices;
    }

    public float getPositionX() {
        return position[0];
    }

    public float getPositionY() {
        return position[1];
    }

    public float getPositionZ() {
        return position[2];
    }

    /**
     * Meshes read here carry no animation, so there is nothing to advance.
     */
    public void animate(float time) {
    }

    public void setPhase(float phase) {
    }
}
