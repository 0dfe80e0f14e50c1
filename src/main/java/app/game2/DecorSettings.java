package app.game2;

/**
 * Letter heights and depths of the current decor, set by BoardGeometry.applyDecor: letters start
 * at y = fallSpeed and z = softDropSpeed and land at z = repeatDelay.
 */
public class DecorSettings {

    public static DecorSettings current;

    public float fallSpeed;
    public float softDropSpeed;
    public float repeatDelay;

    public DecorSettings(float fallSpeed, float softDropSpeed, float repeatDelay) {
        this.fallSpeed = fallSpeed;
        this.softDropSpeed = softDropSpeed;
        this.repeatDelay = repeatDelay;
    }
}
