/*
 * Holds a rotation as a quaternion and provides the blend and matrix conversion that key-frame
 * poses need.
 */
package app.engine.core.graphics.model3d.math;

public class Quaternion {

    public float x, y, z, w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * Normalised linear blend from a (t = 0) to b (t = 1), through the shorter arc.
     */
    public static Quaternion interpolate(Quaternion a, Quaternion b, float t) {
        // A negative dot product means b lies on the far hemisphere; negating it keeps the same
        // rotation but blends along the shorter arc.
        float sign = a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w < 0 ? -1 : 1;
        float s = 1 - t;
        Quaternion result = new Quaternion(s * a.x + t * sign * b.x, s * a.y + t * sign * b.y,
                s * a.z + t * sign * b.z, s * a.w + t * sign * b.w);
        // A blend of unit quaternions is shorter than one: halfway from (0,0,0,1) to (0,0,1,0)
        // gives (0,0,0.5,0.5), length 0.707, rescaled to (0,0,0.707,0.707), a 90-degree turn about
        // Z.
        float length = (float) Math.sqrt(result.x * result.x + result.y * result.y + result.z * result.z + result.w * result.w);
        result.x /= length;
        result.y /= length;
        result.z /= length;
        result.w /= length;
        return result;
    }

    /**
     * Writes the rotation of this unit quaternion as a column-major 4x4 matrix.
     */
    public void toRotationMatrix(float[] matrix) {
        matrix[0] = 1 - 2 * (y * y + z * z);
        matrix[1] = 2 * (x * y + z * w);
        matrix[2] = 2 * (x * z - y * w);
        matrix[3] = 0;
        matrix[4] = 2 * (x * y - z * w);
        matrix[5] = 1 - 2 * (x * x + z * z);
        matrix[6] = 2 * (y * z + x * w);
        matrix[7] = 0;
        matrix[8] = 2 * (x * z + y * w);
        matrix[9] = 2 * (y * z - x * w);
        matrix[10] = 1 - 2 * (x * x + y * y);
        matrix[11] = 0;
        matrix[12] = 0;
        matrix[13] = 0;
        matrix[14] = 0;
        matrix[15] = 1;
    }
}
