package app.engine.core.graphics.model3d.animation;

import java.util.HashMap;
import java.util.Map;

/**
 * The joint poses at one time, in seconds, keyed by joint name.
 */
public class KeyFrame {

    public float timeStamp;
    public Map<String, KeyTransform> transforms = new HashMap<>();
}
