package app.model;

import android.content.Context;

import app.game.ColorPalette;
import app.game.letters.LetterSprite;
import app.board.LetterBoard;
import app.game2.ModelLoader;
import app.view.Viewport;

import javax.microedition.khronos.opengles.GL10;

public class CharacterSprite extends LetterSprite
{
    public static final String TAG11 = "d.a.b.d.h";

    public BaseModelRenderer shaderObject;

    public CharacterSprite(Context context, BaseModelRenderer shaderObject, char letter, Viewport viewPort, ModelLoader loadCallback, float x, float y, LetterBoard board)
    {
        super(context, letter, viewPort, x, y, null);
        this.shaderObject = shaderObject;
    }

    @Override
    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition)
    {
        // This sprite holds no geometry of its own. Its translation, scale and Y rotation are
        // copied into shaderObject before each draw, overwriting what was set there.
        shaderObject.setTranslation(translateX, translateY, translateZ);
        shaderObject.setScale(scaleX, scaleY, scaleZ);
        shaderObject.rotationY = rotationY;
        float weights[] = useDefaultColor ? ColorPalette.weightsFor(letter) : customColor;
        shaderObject.setColorWeights(weights);
        shaderObject.draw(gl, viewMatrix, projectionMatrix, lightHandle, lightPosition);
    }

    @Override
    public void setLetter(char toChar)
    {
        // For 'a', applyLetter receives 'a' and changeLetterSafely receives 'A'.
        char from = ("" + toChar).toUpperCase().charAt(0);
        applyLetter(toChar);
        changeLetterSafely(from);
    }
}
