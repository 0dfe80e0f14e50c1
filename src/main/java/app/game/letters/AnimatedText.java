package app.game.letters;

import android.content.Context;

import app.model.AnimatedModel;
import app.model.ShadedObject;
import app.tao.text.LetterRenderer;

import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

/**
 * Text drawn one letter at a time. While animating, the letter size is stepped from the end size
 * back to the start size.
 */
public class AnimatedText extends AnimatedModel {
    public int remainingSteps;
    public float startX;
    public float startY;
    public float endX;
    public float endY;
    public float stepX2;
    public float stepY2;
    public LetterRenderer renderer;
    public boolean reversed;
    public boolean animating;
    public String text;
    public ShadedObject.ShaderState interpolator2 = null;
    public ShadedObject.ShaderType offsetCurve;
    public AnimatedText(Context context, LetterRenderer renderer, String s, float x, float y, float z, boolean flipped) {
        super(context);
        super.translateX = x;
        super.translateY = y;
        translateZ = z;
        this.renderer = renderer;
        // A fixed locale makes the uppercase form the same whatever the device language is.
        text = s.toUpperCase(Locale.FRANCE);
        animating = false;
        this.reversed = flipped;
        finished = false;
    }

    public void update2() {
        // Each call moves the size one step toward startX/startY. On the last step the size is
        // snapped to the exact start values so float drift cannot remain.
        if (animating) {
            if(remainingSteps > 0) {
                remainingSteps--;
                width += stepX2;
                height += stepY2;
                if (remainingSteps == 0) {
                    width = startX;
                    height = startY;
                    animating = false;
                }
            }
        }
        else {
            // When idle, the size is pinned to the start size.
            width = startX;
            height = startY;
        }
    }

    public void draw(GL10 gl10, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition) {
        float centerX;
        float centerY;
        this.gl = gl10;
        // While animating, the centre is offset by how far the size still is from its start. It
        // equals endX/endY once the steps are done.
        if (animating) {
            centerX = endX - (startX - width);
            centerY = endY - (startY - height);
        }
        else {
            centerX = startX;
            centerY = startY;
            // Outside an animation the flipped layout is reset, so it only holds for the animation
            // that follows.
            reversed = false;
        }
        renderer.letter.setUniformScale(width);
        renderer.letter.setScale(height);
        float offsetX;
        float offsetY;
        float offsetZ;
        // Each letter is shifted by its index, either downwards (reversed) or sideways
        if (reversed) {
            // Each letter index multiplies these offsets. For example, with centerX = 8 letter 2
            // moves by -4 in x, -2 in y and 24 in z.
            offsetX = -(centerX / 4);
            offsetY = -(centerX / 8);
            offsetZ = centerX * 1.5f;
            for (int k = 0; k < text.length(); k++) {
                char letter = text.charAt(k);
                // In the flipped layout, letters stack downward by one height per index.
                renderer.letter.setTranslation((k * offsetX) + translateX, (k * offsetY) + (translateY - (height * k)), (k * offsetZ) + translateZ);
                renderer.letter.setLetter(letter);
                renderer.letter.draw(gl10, viewMatrix, projectionMatrix, lightHandle, lightPosition);
            }
        }
        else {
            offsetX = -(centerY / 8);
            offsetY = -(centerY / 4);
            offsetZ = centerY * 1.5f;
            for (int k = 0; k < text.length(); k++) {
                char letter = text.charAt(k);
                // Letters run sideways by one width per index, plus the small per-index offsets.
                renderer.letter.setTranslation((k * offsetX) + ((width * k) + translateX), (k * offsetY) + translateY, (k * offsetZ) + translateZ);
                renderer.letter.setLetter(letter);
                renderer.letter.draw(gl10, viewMatrix, projectionMatrix, lightHandle, lightPosition);
            }
        }
    }

    /**
     * The size starts at the end values and update2 walks it back to start. For example, end 2,
     * start 4 and 4 steps give stepX2 = 0.5, so the width goes 2, 2.5, 3, 3.5, 4.
     */
    public void startAnimation(float endX, float endY, float startX, float startY) {
        animating = true;
        this.endX = endX;
        this.endY = endY;
        this.width = endX;
        this.height = endY;
        this.startX = startX;
        this.startY = startY;

        remainingSteps = Math.round((this.targetX - this.translateX)/this.stepX);
        // Zero steps would divide by zero, so the size jumps straight to start instead.
        if (remainingSteps != 0) {
            stepX2 = (this.startX - this.endX) / this.remainingSteps;
            stepY2 = (this.startY - this.endY) / this.remainingSteps;
        }
        else {

            stepX2 = 0f;
            stepY2 = 0f;
            width = this.startX;
            height = this.startY;
            animating = false;
        }
    }

}
