package app.game2;

/**
 * Letter heights and depths of the current decor, set by BoardGeometry.applyDecor: letters start
 * at y = dropStartY and z = dropStartZ and land at z = dropEndZ.
 */
public class DecorSettings {

    public static DecorSettings current;

    public float dropStartY;
    public float dropStartZ;
    public float dropEndZ;

    public DecorSettings(float dropStartY, float dropStartZ, float dropEndZ) {
        this.dropStartY = dropStartY;
        this.dropStartZ = dropStartZ;
        this.dropEndZ = dropEndZ;
    }
}
