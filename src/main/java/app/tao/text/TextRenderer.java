/*
 * Draws strings as 3D letter models. drawText uppercases the text, looks each character up in the
 * glyphs map, and moves one shared CharacterSprite to each glyph's place before drawing it with
 * the caller's view, projection and light values. Spacing between glyphs comes from widthScale
 * multiplied by the spec's size. The constructor leaves sprite and glyphs unset, so a caller must
 * assign both before drawText. The constructor also fills fixed color tables: 26 letterColors and
 * the first 10 of 25 palette slots.
 */
package app.tao.text;

import android.content.Context;
import android.util.Log;

import app.game.GameScene;
import app.game2.ModelLoader;
import app.model.BaseModelRenderer;
import app.model.CharacterSprite;
import app.view.LetterAtlas;
import common.util.OneBasedCode;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class TextRenderer extends GameScene {
    public float letterSpacing = 0.4f;
    public float offsetX, offsetY;
    public final String className = TextRenderer.class.getName();

    public float[] color = {0.8f, 0.9f, 0.8f, 1.0f};
    public LetterAtlas atlas;
    public ModelLoader modelLoader;
    public int letterColors[] = new int[26];
    /**
     * This single sprite is re-positioned and re-targeted for every glyph in turn. Any per-glyph
     * state left on it by one call carries into the next.
     */
    public CharacterSprite sprite;
    /**
     * Keys are matched against uppercased characters. A character with no entry is skipped.
     */
    public HashMap<Character, BaseModelRenderer> glyphs;
    /**
     * Only indices 0 to 9 are written. Indices 10 to 24 stay 0.
     */
    public int[] palette;

    public TextRenderer(Context context,         LetterAtlas atlas,ModelLoader modelLoader, int renderMode)
    {
        super(context);
        this.atlas = atlas;
        this.modelLoader = modelLoader;
        // Overrides the field initializer, so every instance starts at 0.3, not 0.4.
        letterSpacing = 0.3f;
        this.offsetX =0.25f;
        this.offsetY = 0.25f;
        this.sprite = null;

        this.palette = new int[25];

        int i=0;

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

        i=0;
        this.palette[i++]=0xFFFFFFFF;

        this.palette[i++]=0xFFFF0000;
        this.palette[i++]=0xFF0000FF;
        this.palette[i++]=0x00EBB557;
        this.palette[i++]=0xFFFFFF00;

        this.palette[i++]=0x002DABF3;
        this.palette[i++]=0xFF00FF00;
        this.palette[i++]=0xFF888888;
        this.palette[i++]=0xFFFF00FF;
        this.palette[i++]=0xFF00FFFF;

    }

    /**
     * Estimates the width of a character.
     */
    public final float widthScale(char c) {
        // Matching is case-sensitive. drawText passes uppercased characters, so 'w' never reaches
        // here from it, but a direct call with 'w' gets 1.0.
        String wide = "WM";
        String middle = "A";
        String narrow = "I";
        if (wide.contains("" + c)) {
            return 1.6f;
        }
        if (middle.contains("" + c)) {
            return 1.1f;
        }
        if (narrow.contains("" + c)) {
            return 0.8f;
        }
        return 1.0f;
    }

    /**
     * hand kerning
     */
    public final float kerningOf(char c) {
        // Case-sensitive like widthScale. 'I' gets 0, while 'i' gets -0.1.
        String alamode = "WMA";
        String kerned = "i";
        float kern = 0;
        if (alamode.contains("" + c)) {
            return 0.2f;
        }
        if (kerned.contains("" + c)) {
            return -0.1f;
        }
        return kern;
    }

    /**
     * Styles that OneBasedCode.ordinal maps to 0 lay glyphs out along x. Those mapped to 2 lay them
     * out along z. Any other style draws nothing.
     */
    public void drawText(GL10 gl10, TextSpec textSpec, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition) {
        // The scale is set once per call, since every glyph in one string shares textSpec.size.
        switch (OneBasedCode.ordinal(textSpec.style)) {
            case 0:
                sprite.setScale(textSpec.size);
                float x = 0;
                // The text is uppercased again on each iteration, and i indexes that uppercased
                // string.
                for (int i = 0; i < textSpec.text.length(); i++) {
                    char c1 = textSpec.text.toUpperCase().charAt(i);
                    float f = textSpec.size;
                    if (c1 == ' ') {
                        // A space advances the cursor by the width of 'A', which is 1.1 × size,
                        // without drawing anything.
                        x += this.widthScale('A') * f;
                        continue;
                    }
                    BaseModelRenderer model = this.glyphs.get(c1);
                    // An unknown glyph is skipped without advancing the cursor, so the next glyph
                    // takes its place.
                    if (model == null) {
                        continue;
                    }
                    float width = this.widthScale(c1);
                    float advance = textSpec.size * width;
                    // Every glyph is offset by one extra size from textSpec.x. With size 2 and
                    // "AW", A sits at x+2, the cursor grows by 2.2, and W sits at x+4.2.
                    sprite.setTranslation(textSpec.x + f + x, textSpec.y, textSpec.z + 0);
                    sprite.renderer = model;
                    sprite.applyLetter(c1);
                    if (textSpec.colorWeights != null) {
                        // Applied to the glyph's model, not the sprite, so the weights stay on
                        // that model for later draws.
                        sprite.renderer.setColorWeights(textSpec.colorWeights);
                    }
                    char tempChar = ((c1 + "").toUpperCase()).charAt(0);
                    sprite.setLetter(tempChar);
                    sprite.draw(gl10, viewMatrix, projectionMatrix, lightHandle, lightPosition);
                    x += advance;
                }
                return;

            case 2:
                sprite.setScale(textSpec.size);
                float posX = textSpec.x;
                float posY = textSpec.y;
                float posZ = textSpec.z;
                float zjump = 0;
                float size = textSpec.size;
                float angleY = 0;
                // flipped selects both the rotation and the direction in which glyphs run along z.
                if (textSpec.flipped) {
                    angleY = 0 + 0.25f;
                } else {
                    angleY = 0.75f + 0;
                }

                for (int i = 0; i < textSpec.text.length(); i++) {
                    char c1 = textSpec.text.toUpperCase().charAt(i);
                    // Unlike style 0, a space adds no gap here.
                    if (c1 == ' ') {
                        continue;
                    }
                    float width = this.widthScale(c1);
                    BaseModelRenderer model = this.glyphs.get(c1);
                    if (model == null) {
                        continue;
                    }

                    float scaledWidth = size * width;
                    if (textSpec.flipped == false) {
                        sprite.setTranslation(posX + 0.5f, posY, posZ - size - zjump);
                    } else {
                        sprite.setTranslation(posX + 0.5f, posY, posZ + size + zjump);
                    }
                    zjump += scaledWidth;
                    if (model != null) {
                        sprite.renderer = model;
                    }
                    sprite.applyLetter(c1);
                    sprite.setLetter(c1);
                    // The same angle is set on both the sprite and its current renderer model.
                    sprite.rotationY = angleY;
                    if (sprite.renderer != null) {
                        Log.d(CharacterSprite.TAG, "set angle y to " + angleY);
                        sprite.renderer.rotationY = angleY;
                    }

                    sprite.draw(gl10, viewMatrix, projectionMatrix, lightHandle, lightPosition);
                }
                return;
        }
    }

}
