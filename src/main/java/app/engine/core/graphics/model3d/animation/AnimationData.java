package app.engine.core.graphics.model3d.animation;

/**
 * Key frames in time order; length is the animation's duration in seconds.
 */
public class AnimationData {

    public boolean initialized = false;
    public KeyFrame[] keyFrames;
    public float length;
}
