/*
 * Draws a letter sprite through a shared BaseModelRenderer instead of its own geometry, and picks
 * the color weights from the letter or from a custom color.
 */
package app.model;

import android.content.Context;

import app.game.ColorPalette;
import app.game.letters.LetterSprite;
import app.board.LetterBoard;
import app.game2.ModelLoader;
import app.view.LetterAtlas;

import javax.microedition.khronos.opengles.GL10;

public class CharacterSprite extends LetterSprite
{
    public static final String TAG = CharacterSprite.class.getName();

    public BaseModelRenderer renderer;

    public CharacterSprite(Context context, BaseModelRenderer renderer, char letter, LetterAtlas viewPort, ModelLoader loader, float x, float y, LetterBoard board)
    {
        super(context, letter, viewPort, x, y, null);
        this.renderer = renderer;
    }

    @Override
    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition)
    {
        // This sprite holds no geometry of its own. Its translation, scale and Y rotation are
        // copied into renderer before each draw, overwriting what was set there.
        renderer.setTranslation(translateX, translateY, translateZ);
        renderer.setScale(scaleX, scaleY, scaleZ);
        renderer.rotationY = rotationY;
        // ColorPalette supplies weights for the letter unless useDefaultColor is false, in which
        // case customColor is used.
        float weights[] = useDefaultColor ? ColorPalette.weightsFor(letter) : customColor;
        renderer.setColorWeights(weights);
        renderer.draw(gl, viewMatrix, projectionMatrix, lightHandle, lightPosition);
    }

    @Override
    public void setLetter(char toChar)
    {
        // from is the upper-case form of toChar, for example 'q' gives 'Q'; applyLetter gets the
        // character as passed, and changeLetterSafely gets the upper-case one.
        char from = ("" + toChar).toUpperCase().charAt(0);
        applyLetter(toChar);
        changeLetterSafely(from);
    }
}
