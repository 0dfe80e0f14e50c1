package app.engine.core.graphics.model3d.animation;

import android.opengl.Matrix;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the joint poses of the current time into world transforms down the joint hierarchy.
 */
public class PoseCalculator {

    public float animationTime;
    public Map<String, float[]> cache = new HashMap<>();
    public float[] parentTransform = new float[16];

    public PoseCalculator() {
        Matrix.setIdentityM(parentTransform, 0);
    }

    /**
     * A joint missing from the pose keeps its parent's transform.
     */
    public void applyPoseToJoints(Map<String, float[]> pose, AnimatedRenderable.Joint joint, float[] parentTransform, int depth) {
        if (joint == null) {
            return;
        }
        float[] local = pose.get(joint.name);
        if (local != null) {
            Matrix.multiplyMM(joint.animatedTransform, 0, parentTransform, 0, local, 0);
        } else {
            System.arraycopy(parentTransform, 0, joint.animatedTransform, 0, 16);
        }
        for (AnimatedRenderable.Joint child : joint.children) {
            applyPoseToJoints(pose, child, joint.animatedTransform, depth + 1);
        }
    }
}
