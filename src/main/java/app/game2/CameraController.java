package app.game2;

import android.content.Context;
import android.opengl.Matrix;

import app.model.RenderNode;

/**
 * The scene camera. Its translation is the eye and (lookX, lookY, lookZ) the point it looks at;
 * the rotations turn the scene about the origin. setTarget gives the pose {x, y, z, rotationX,
 * rotationY, rotationZ} the camera moves to, a step on each computeViewMatrix.
 */
public class CameraController extends RenderNode {

    public static final String TAG = "CameraController";

    /**
     * Share of the remaining distance to the target covered by each computeViewMatrix.
     */
    public static final float EASING = 0.1f;

    public float lookX;
    public float lookY;
    public float lookZ;
    /**
     * Set while the water reflection is drawn from below the water line: the pitch is mirrored
     * and the camera holds its pose.
     */
    public boolean flipped = false;
    public float[] target;
    public float[] viewMatrix = new float[16];

    public CameraController(Context context) {
        super(context);
    }

    public void setTarget(float[] pose) {
        target = pose;
    }

    public void setTarget(float x, float y, float z, float rotationX, float rotationY, float rotationZ) {
        setTarget(new float[]{x, y, z, rotationX, rotationY, rotationZ});
    }

    public float[] computeViewMatrix() {
        if (target != null && !flipped) {
            translateX += (target[0] - translateX) * EASING;
            translateY += (target[1] - translateY) * EASING;
            translateZ += (target[2] - translateZ) * EASING;
            rotationX += (target[3] - rotationX) * EASING;
            rotationY += (target[4] - rotationY) * EASING;
            rotationZ += (target[5] - rotationZ) * EASING;
        }
        Matrix.setLookAtM(viewMatrix, 0, translateX, translateY, translateZ, lookX, lookY, lookZ, 0f, 1f, 0f);
        Matrix.rotateM(viewMatrix, 0, flipped ? -rotationX : rotationX, 1f, 0f, 0f);
        Matrix.rotateM(viewMatrix, 0, rotationY, 0f, 1f, 0f);
        Matrix.rotateM(viewMatrix, 0, rotationZ, 0f, 0f, 1f);
        return viewMatrix;
    }
}
