package app.engine.core.graphics.model3d.animation;

import java.util.ArrayList;
import java.util.List;

import app.engine.core.graphics.model3d.objects.Mesh;

/**
 * A mesh moved by a joint hierarchy. Without an animation it is drawn as a plain mesh.
 */
public class AnimatedRenderable extends Mesh {

    public AnimationData animation;
    public Joint rootJoint;

    public static class Joint {
        public String name;
        public List<Joint> children = new ArrayList<>();
        public float[] animatedTransform = new float[16];
    }
}
