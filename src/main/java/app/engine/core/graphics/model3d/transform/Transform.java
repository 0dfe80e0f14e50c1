package app.engine.core.graphics.model3d.transform;

/**
 * Per-axis scale applied on top of a mesh's own scale when its model matrix is rebuilt.
 */
public class Transform {

    public float[] scale = {1, 1, 1};

    public void setScale(float x, float y, float z) {
        scale[0] = x;
        scale[1] = y;
        scale[2] = z;
    }
}
