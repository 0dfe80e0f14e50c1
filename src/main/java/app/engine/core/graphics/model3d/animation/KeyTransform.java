package app.engine.core.graphics.model3d.animation;

import app.engine.core.graphics.model3d.math.Quaternion;

/**
 * A joint's pose in one key frame: a position and a rotation, or a ready matrix.
 */
public class KeyTransform {

    public float[] position;
    public Quaternion rotation;
    public float[] matrix;

    public KeyTransform(float[] position, Quaternion rotation) {
        this.position = position;
        this.rotation = rotation;
    }

    public static float[] interpolate(float[] a, float[] b, float t) {
        return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }
}
