/*
 * Manages one LetterSprite for the letter 'A'. prepareLetter builds the sprite from the atlas and
 * the offsets, then setProgramHandle and setTextureHandle write the shader program and texture
 * handles into that sprite, so prepareLetter must run before either of them. setColor stores an
 * override color, and only the next prepareLetter applies it to a sprite. The constructor also
 * fills fixed color tables and creates the letter and digit counter arrays.
 */
package app.tao.text;

import android.content.Context;
import android.util.Log;

import app.game.GameScene;
import app.game.letters.LetterSprite;
import app.model.ShadedObject;
import app.view.LetterAtlas;

import javax.microedition.khronos.opengles.GL10;

public class LetterRenderer extends GameScene {
    public float offsetX, offsetY;
    public final String className = LetterRenderer.class.getName();
    /**
     * Only the first prepareLetter call clears this, and nothing shown sets it back to true.
     */
    public boolean firstDraw = true;
    /**
     * Stays null until setColor runs. prepareLetter reads it only when useDefaultColor is false,
     * so the null state is never dereferenced.
     */
    public float[] color;
    public boolean useDefaultColor = true;
    public LetterAtlas atlas;
    public int letterColors[] = new int[26];
    /**
     * Has 25 slots, but the constructor writes only the first 10. Indices 10 to 24 keep Java's
     * default of 0.
     */
    public int[] palette;

    /**
     * Only atlas is used; the letter and digit counters start at zero.
     */
    public LetterRenderer(Context ctx, LetterAtlas atlas, String fileName, int mode, int level, int flags) {
        super(ctx);
        this.atlas = atlas;
        this.digitCounts = new int[10];
        this.letterCounts = new int[26];
        this.palette = new int[25];

        // Each sprite built in prepareLetter receives these offsets.
        this.offsetX = 0.25f;
        this.offsetY = 0.25f;
        this.letter = null;
        int i = 0;
        // The post-increment places the 26 values at indices 0 to 25 in order. A 27th store would
        // throw ArrayIndexOutOfBoundsException.
        letterColors[i++] = 0xFF60F071;
        letterColors[i++] = 0xFFF32D44;
        letterColors[i++] = 0xFFF32D8A;
        letterColors[i++] = 0xFFF32DD5;
        letterColors[i++] = 0xFF60F071;
        letterColors[i++] = 0xFFE32DF3;
        letterColors[i++] = 0xFF9D2DF3;
        letterColors[i++] = 0xFFD5F32D;
        letterColors[i++] = 0xFF60F071;
        letterColors[i++] = 0xFFF32D40;
        letterColors[i++] = 0xFFF36E2D;
        letterColors[i++] = 0xFF2DABF3;
        letterColors[i++] = 0xFF2DE7F3;
        letterColors[i++] = 0xFF2DF3B9;
        letterColors[i++] = 0xFF60F071;
        letterColors[i++] = 0xFF2DF360;
        letterColors[i++] = 0xFF57F32D;
        letterColors[i++] = 0xFFA2F32D;
        letterColors[i++] = 0xFFDEF32D;
        letterColors[i++] = 0xFFF3CB2D;
        letterColors[i++] = 0xFF60F071;
        letterColors[i++] = 0xFFF2782E;
        letterColors[i++] = 0xFFF12F41;
        letterColors[i++] = 0xFFF22E8A;
        letterColors[i++] = 0xFFF32DD9;
        letterColors[i++] = 0xFFB42DF3;


        // Resets the same counter so that it indexes palette from 0.
        i = 0;
        this.palette[i++] = 0xFFFFFFFF;

        this.palette[i++] = 0xFFFF0000;
        this.palette[i++] = 0xFF0000FF;
        this.palette[i++] = 0x00EBB557;
        this.palette[i++] = 0xFFFFFF00;

        this.palette[i++] = 0x002DABF3;
        this.palette[i++] = 0xFF00FF00;
        this.palette[i++] = 0xFF888888;
        this.palette[i++] = 0xFFFF00FF;
        this.palette[i++] = 0xFF00FFFF;

        int index;
        for (index = 0; index < 26; index++) {
            this.letterCounts[index] = 0;
        }

        for (index = 0; index < 10; index++) {
            this.digitCounts[index] = 0;
        }


    }

    public boolean prepareLetter(GL10 gl10) {
        this.gl = gl10;
        // Dropping the old sprite also drops the program and texture handles set on it. After each
        // prepareLetter, setProgramHandle and setTextureHandle must be called again.
        if (this.letter != null) {
            this.letter = null;
        }
        this.letter = new LetterSprite(context, 'A', atlas, offsetX, offsetY, null);
        // The override color applies only if setColor ran before this call.
        if (!useDefaultColor) {
            this.letter.setCustomColor(color[0], color[1], color[2], color[3]);
            Log.d(className, "setting color for Letter : " + color[0] + ", " + color[1] + ", " + color[2] + ", " + color[3]);
        }
        if (firstDraw) {
            firstDraw = false;
        }
        // Always returns true. No failure path is reported through the result.
        return true;
    }

    /**
     * Null until prepareLetter runs. setProgramHandle and setTextureHandle dereference it, so
     * calling them earlier throws NullPointerException.
     */
    public LetterSprite letter;
    public int[] letterCounts;
    public int[] digitCounts;

    public void setProgramHandle(int program) {
        // A zero program is logged as a warning but is still stored.
        if (program == 0) {
            Log.w(className, "defaultFragmentShaderHandle = 0 " + Thread.currentThread().getStackTrace());
        }
        this.letter.getHandles(ShadedObject.ShaderType.standard).program = program;
    }

    public void setTextureHandle(int h) {
        this.letter.mTextureHandle = h;

    }

    public void setColor(float a, float b, float c, float d) {
        // Allocates a fresh array on every call. A sprite that was already built keeps its old
        // color until the next prepareLetter.
        this.color = new float[4];
        this.color[0] = a;
        this.color[1] = b;
        this.color[2] = c;
        this.color[3] = d;
        useDefaultColor = false;
    }
}
