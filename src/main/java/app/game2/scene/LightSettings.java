package app.game2.scene;

/**
 * The main light of a decor: position (x, y, z, w), color (r, g, b, a), the point it aims at,
 * and its ambient level and shininess.
 */
public class LightSettings {

    public float[] position;
    public float[] color;
    public float[] target;
    public float ambient;
    public float shininess;
}
