/*
 * Holds three float coordinates; the fourth constructor argument is not stored.
 */
package app.gl.water;

public class Vector3f {

    public float x, y, z;

    public Vector3f(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
