package app.tao.text;

import java.io.Serializable;

/**
 * Falling speed settings saved with the options; GameOptions.applySpeed scales them by the chosen
 * speed.
 */
public class PersistableMarker implements Serializable {

    public int maxSpeed = 10;
    public float speedRatio = 1f;
    public int animationOffset;

    public PersistableMarker() {

    }

    public PersistableMarker(int maxSpeed, float speedRatio, int animationOffset) {
        this.maxSpeed = maxSpeed;
        this.speedRatio = speedRatio;
        this.animationOffset = animationOffset;
    }
}
