/*
 * Sets up four fixed four-component color arrays when constructed, on top of the GameScene base.
 * Shadow is mid grey, fill and base are all ones, and accent is 1, 2, 2, 1.
 */
package app.tao.text;

import android.content.Context;

import app.game.GameScene;

/**
 * Palette of colors for a model
 */
public class ColorPalette extends GameScene {
    /**
     * Every array has four slots, and the constructor sets the last slot of each to 1. The fields
     * are public and mutable, so callers can overwrite the components after construction.
     */
    public float[] shadowColor = new float[4];
    public float[] fillColor = new float[4];
    public float[] accentColor = new float[4];
    public float[] baseColor = new float[4];

    public ColorPalette(Context context) {
        super(context);
        shadowColor[0] = 0.5f;
        shadowColor[1] = 0.5f;
        shadowColor[2] = 0.5f;
        shadowColor[3] = 1f;

        fillColor[0] = 1f;
        fillColor[1] = 1f;
        fillColor[2] = 1f;
        fillColor[3] = 1f;

        accentColor[0] = 1f;
        accentColor[1] = 2f;
        accentColor[2] = 2f;
        accentColor[3] = 1f;

        baseColor[0] = 1f;
        baseColor[1] = 1f;
        baseColor[2] = 1f;
        baseColor[3] = 1f;




    }
}
