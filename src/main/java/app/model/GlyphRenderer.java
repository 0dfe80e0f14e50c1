/*
 * A grid letter that does not draw geometry itself but hands drawing to a BaseModelRenderer. The
 * renderer is swapped for the one the owner's letter factory holds for each new letter. Before
 * each draw the glyph copies its own translation and scale onto that renderer, and it switches
 * face winding around the call.
 */
package app.model;

import android.content.Context;
import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

import app.game.letters.GridRunner;
import app.game.letters.LetterDropper;
import app.view.LetterAtlas;
import app.board.LetterBoard;

public class GlyphRenderer extends GridRunner {

	public GlyphRenderer(Context context, BaseModelRenderer renderer, char symbol, LetterAtlas viewport, LetterDropper range, float cellWidth, float cellHeight, LetterBoard owner) {
		super(context, symbol, viewport, range, cellWidth, cellHeight, owner);
		this.renderer = renderer;
	}

	public BaseModelRenderer renderer;

	@Override
	public BaseModelRenderer getAnimation() {
		return renderer;
	}

	@Override
	public void setAnimation(BaseModelRenderer animation) {
		this.renderer = animation;
	}

	@Override
	public void changeLetterSafely(char letter) {
		// When the factory has no renderer for the letter, the current renderer is kept and only
		// the base class change runs.
		BaseModelRenderer letterRenderer = owner.letterFactory.drawers.get(letter);
		if (null != letterRenderer) {
			this.renderer = letterRenderer;
		}
		super.changeLetterSafely(letter);
	}

	@Override
	public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int program, float[] cameraPosition) {
		// One renderer can serve several glyphs, so its translation and scale are overwritten from
		// this glyph on every draw rather than set once.
		renderer.setTranslation(translateX, translateY, translateZ);
		renderer.setScale(scaleX, scaleY, scaleZ);
		// Draw with clockwise front faces, then restore the default
		GLES20.glFrontFace(GLES20.GL_CW);
		renderer.draw(gl, viewMatrix, projectionMatrix, program, cameraPosition);
		GLES20.glFrontFace(GLES20.GL_CCW);
	}
}
