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
    public float startWidth;
    public float startHeight;
    public float endWidth;
    public float endHeight;
    public float widthStep;
    public float heightStep;
    public LetterRenderer renderer;
    public boolean reversed;
    public boolean animating;
    public String text;
    public ShadedObject.ShaderState shaderState = null;
    public ShadedObject.ShaderType shaderType;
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

    public void updateSize() {
        // Each call moves the size one step toward startWidth/startHeight. On the last step the size is
        // snapped to the exact start values so float drift cannot remain.
        if (animating) {
            if(remainingSteps > 0) {
                remainingSteps--;
                width += widthStep;
                height += heightStep;
                if (remainingSteps == 0) {
                    width = startWidth;
                    height = startHeight;
                    animating = false;
                }
            }
        }
        else {
            // When idle, the size is pinned to the start size.
            width = startWidth;
            height = startHeight;
        }
    }

    public void draw(GL10 gl10, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition) {
        float centerX;
        float centerY;
        this.gl = gl10;
        // While animating, the centre is offset by how far the size still is from its start. It
        // equals endWidth/endHeight once the steps are done.
        if (animating) {
            centerX = endWidth - (startWidth - width);
            centerY = endHeight - (startHeight - height);
        }
        else {
            centerX = startWidth;
            centerY = startHeight;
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
     * The size starts at the end values and updateSize walks it back to start. For example, end 2,
     * start 4 and 4 steps give widthStep = 0.5, so the width goes 2, 2.5, 3, 3.5, 4.
     */
    public void startAnimation(float endWidth, float endHeight, float startWidth, float startHeight) {
        animating = true;
        this.endWidth = endWidth;
        this.endHeight = endHeight;
        this.width = endWidth;
        this.height = endHeight;
        this.startWidth = startWidth;
        this.startHeight = startHeight;

        remainingSteps = Math.round((this.targetX - this.translateX)/this.stepX);
        // Zero steps would divide by zero, so the size jumps straight to start instead.
        if (remainingSteps != 0) {
            widthStep = (this.startWidth - this.endWidth) / this.remainingSteps;
            heightStep = (this.startHeight - this.endHeight) / this.remainingSteps;
        }
        else {

            widthStep = 0f;
            heightStep = 0f;
            width = this.startWidth;
            height = this.startHeight;
            animating = false;
        }
    }

}
