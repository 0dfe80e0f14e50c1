/*
 * Adapts a Mesh to the BaseModelRenderer interface. The constructor copies the mesh's positions
 * and optional colours into direct float buffers and reuses its normals and texture coordinates.
 * drawPrimitives issues either an indexed draw or a plain array draw from the mesh's own buffers,
 * while draw hands the whole mesh to a MeshDrawer. The transform setters keep the base fields and
 * the mesh in step and recompute the mesh's model matrix after each change.
 */
package app.model;

import android.content.Context;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import app.engine.core.graphics.model3d.GlUtil;
import app.engine.core.graphics.model3d.drawer.MeshDrawer;
import app.engine.core.graphics.model3d.objects.Mesh;
import app.engine.core.graphics.model3d.transform.Transform;
import util.base.core.helpers.BufferUtil;

public class ModelRenderer extends BaseModelRenderer {

    public Mesh model;
    public MeshDrawer renderer;
    /**
     * Passed unchanged to MeshDrawer.draw on every draw; null until setColorWeights is called.
     */
    public float[] colorWeights = null;
    /**
     * Starts true and is cleared for good once an int-indexed draw raises a GL error; later draws
     * then use the mesh's short indices.
     */
    public boolean useIntIndices = true;
    /**
     * Negative disables the vertex-count animation in drawPrimitives; 0 means the first animated
     * frame's phase becomes the starting point.
     */
    public double phaseOffset = -1f;


    public ModelRenderer(Context context, Mesh model, MeshDrawer renderer) {

        super(context);
        this.model = model;
        this.renderer = renderer;
        this.vertexCount = 58;

        // Four bytes per float: a mesh with 300 position values gets a 1200-byte direct buffer,
        // which is rewound to 0 after the copy.
        this.vertexBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(model.position.length * 4));
        this.vertexBuffer.put(this.model.position).position(0);

        if(this.model.colors != null) {
            this.colorBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(model.colors.length * 4));
            this.colorBuffer.put(this.model.colors).position(0);
        }

        this.normalBuffer = this.model.normals;
        this.texCoordBuffer = this.model.texCoords;
    }

    @Override
    public void drawPrimitives() {

        Mesh mesh = this.model;
        int drawMode = mesh.drawMode;
        FloatBuffer vertexBuffer = mesh.getVertexBuffer();
        // Falls back to floatVertices when the mesh has no vertex buffer; either way the buffer is
        // rewound before use.
        if(vertexBuffer == null) {
            vertexBuffer = mesh.floatVertices;
        }else{
            vertexBuffer = mesh.getVertexBuffer();
        }
        vertexBuffer.position(0);
        Buffer indices = mesh.indices;
        int glType = GLES20.GL_UNSIGNED_INT;
        if(!useIntIndices) {
            indices = mesh.getShortIndices();
            glType = GLES20.GL_UNSIGNED_SHORT;
        }
        // skipIndices forces the plain array draw even when index data exists.
        if(mesh.skipIndices) {
            indices = null;
        }
        if(indices != null) {
            indices.position(0);
            // The count is the buffer's capacity, so every index in it is drawn regardless of its
            // limit.
            GLES20.glDrawElements(drawMode, indices.capacity(), glType, indices);
            if(useIntIndices && GlUtil.hasError("glDrawElements")) {
                useIntIndices = false;
            }
        }else{
            // Three floats per vertex: 300 floats give 100 vertices.
            int vertices = vertexBuffer.capacity() / 3;
            if(phaseOffset >= 0) {
                long millis = SystemClock.uptimeMillis() % 10000L;
                double phase = millis / 10000.0F * (2 * Math.PI);
                // Latches the first animated frame's phase, so the vertex count starts from zero
                // at that moment.
                if(phaseOffset == 0) {
                    phaseOffset = phase;
                }
                phase -= phaseOffset;
                phase += 3 * Math.PI / 2;
                // t runs from 0 to 1 and back over a 10-second cycle measured from the latched
                // phase. At the start the phase is 3π/2, sin is -1 and nothing is drawn. After 2.5
                // s t is 0.5 and 50 of 100 vertices are drawn. After 5 s the phase is 5π/2, t is 1
                // and all 100 are drawn.
                double t = (Math.sin(phase) + 1.0) / 2.0;
                vertices = (int)(t * vertices);
            }
            GLES20.glDrawArrays(drawMode, 0, vertices);
        }
        super.drawPrimitives();
    }


    @Override
    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int unused, float[] lightPosInWorldSpace) {
        Mesh mesh = this.model;
        try {
            // Exceptions are logged with the mesh name and swallowed, so a failing mesh does not
            // abort the caller's frame.
            this.renderer.draw(mesh, projectionMatrix, viewMatrix, -1, lightPosInWorldSpace, this.colorWeights);
        }catch (Exception e){
            Log.e("Lettre3D ModelRenderer", BufferUtil.newStringBuilder("There was a problem rendering the object '").append(mesh.name).append("':").append(e.getMessage()).toString(), e);
        }
    }

    @Override
    public void setRotation(float rotationAngleX, float rotationAngleY, float rotationAngleZ) {
        this.rotationX = rotationAngleX;
        this.rotationY = rotationAngleY;
        this.rotationZ = rotationAngleZ;

        if(this.model != null) {
            this.model.rotation = new float[]{rotationAngleX, rotationAngleY, rotationAngleZ};
            this.model.updateModelMatrix();
        }
    }

    @Override
    public void setScale(float scaleX, float scaleY, float scaleZ) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;

        // The mesh's transform is replaced by a new Transform that carries only this scale.
        Transform t = new Transform();
        t.setScale(scaleX, scaleY, scaleZ);

        if(this.model != null) {
            this.model.transform = t;
            this.model.updateModelMatrix();
        }
    }

    @Override
    public void setTranslation(float translateX, float translateY, float translateZ) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.translateZ = translateZ;

        float[] pos = new float[]{this.translateX, this.translateY, this.translateZ};
        if(this.model != null) {
            this.model.position = pos;
            this.model.updateModelMatrix();
        }
    }

    @Override
    public void animate(boolean enabled, float f) {
        this.model.setPhase(f);
    }

    @Override
    public void setColorWeights(float[] weights) {
        // Applied on the next draw as the colorWeights passed to draw.
        this.colorWeights = weights;
    }

}
