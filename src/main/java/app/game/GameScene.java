/*
 * Scene node that holds the projection, view and model matrices, a clear color and a GL handle.
 * Its translation accessors read and write the translateX/Y/Z fields inherited from RenderNode.
 * randomInRange is a helper that draws a random whole-number value for several boxed numeric
 * types.
 */
package app.game;

import android.content.Context;

import app.model.RenderNode;
import engine.gl.font.FontAtlas;

import javax.microedition.khronos.opengles.GL10;

public class GameScene extends RenderNode {
    public FontAtlas shader;
    public float[] clearColor = new float[4];

    public float[] projectionMatrix = new float[16];
    public float[] viewMatrix = new float[16];


    public float[] modelMatrix2 = new float[16];
    public GL10 gl;

    public GameScene(Context context) {
        super(context);

    }

    @Override
    public float getTranslateX() {
        return translateX;
    }

    @Override
    public float getTranslateY() {
        return translateY;
    }

    @Override
    public float getTranslateZ() {
        return translateZ;
    }

    @Override
    public void setTranslationX(float translateX) {
        this.translateX = translateX;
    }

    @Override
    public void setTranslationY(float translateY) {
        this.translateY = translateY;
    }

    @Override
    public void setTranslationZ(float translateZ) {
        this.translateZ = translateZ;
    }

    /**
     * Scales Math.random() by maxValue and rounds, so the result lies from 0 to maxValue
     * inclusive, with both ends half as likely as the inner values; for example, an Integer 4
     * gives 0 to 4. Any Number other than Double, Integer or Float goes through the last branch,
     * which builds a Long from floatValue().
     */
    public <T extends Number> T randomInRange(final T maxValue) {
        T result;
        if (maxValue instanceof Double) {
            result = (T) new Double(Math.round(Math.random() * maxValue.doubleValue()));
        } else if (maxValue instanceof Integer) {
            result = (T) new Integer((int) Math.round(Math.random() * maxValue.intValue()));
        } else if (maxValue instanceof Float) {
            result = (T) new Float(Math.round(Math.random() * maxValue.floatValue()));
        } else {
            result = (T) new Long(Math.round(Math.random() * maxValue.floatValue()));
        }
        return result;

    }


}
