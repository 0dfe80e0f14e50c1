package app.model;

import android.content.Context;

import app.engine.core.graphics.effects.SceneEffects;
import app.engine.core.graphics.effects.motion.AxisMotion;
import app.game.GameScene;
import common.util.OneBasedCode;

public class AnimatedModel extends GameScene {
	public float angle;

	public float stepX;
	public float stepY;
	public float stepA;

	public float targetX;
	public float targetY;
	public float targetA;

	public float targetTranslationX;
	public float targetTranslationY;
	public float targetTranslationZ;

	public int animationMode;
	public boolean finished;

	public AxisMotion motion = new AxisMotion();

	public AnimatedModel(Context context) {
		super(context);
		new SceneEffects(context);
	}

	/**
	 * Only sets targets; computeStep must be called before update, because with zero steps update
	 * never finishes.
	 */
	public void startAnimation(float xFinal, float yFinal, float aFinal, float lastSx, float lastSy, float lastSz) {
		finished = false;
		animationMode = 3;
		targetX = xFinal;
		targetY = yFinal;
		targetA = aFinal;
		targetTranslationX = lastSx;
		targetTranslationY = lastSy;
		targetTranslationZ = lastSz;
	}

	public void setCurrentTranslation(float sx, float sy, float sz) {
		rotationX = sx;
		rotationY = sy;
		rotationZ = sz;
	}

	public void computeStep(float move) {
		// Each step points toward its target; stepA drives translateZ toward targetA.
		stepX = (translateX < targetX) ? move : -move;
		stepY = (translateY < targetY) ? move : -move;
		stepA = (translateZ < targetA) ? move : -move;
		int compareX = (rotationX < targetTranslationX) ? -1 : (rotationX == targetTranslationX) ? 0 : 1;
		int compareY = (rotationY < targetTranslationY) ? -1 : (rotationY == targetTranslationY) ? 0 : 1;
		int compareZ = (rotationZ < targetTranslationZ) ? -1 : (rotationZ == targetTranslationZ) ? 0 : 1;
	}

	/**
	 * Returns true once the motion has reached its target; later calls do nothing.
	 */
	public boolean update() {
		if (finished) {
			return true;
		}
		switch (OneBasedCode.ordinal(animationMode)) {
			case 2: {
				// Translation X.
				//If the remaining distance is bigger than the step
				boolean doStepX = Math.abs(targetX - translateX) > Math.abs(stepX);
				if (doStepX) {
					translateX = translateX + stepX;
				}
				// Translation Y.
				boolean doStepY = Math.abs(targetY - translateY) > Math.abs(stepY);
				if (doStepY) {
					translateY = translateY + stepY;
				}
				// Translation Z.
				boolean doStepA = Math.abs(targetA - translateZ) > Math.abs(stepA);
				if (doStepA) {
					translateZ = translateZ + stepA;
				}
				// Finished only when no axis moved in this call.
				finished = !(doStepX || doStepY || doStepA);

				if(finished){
					// Snaps to the exact targets so leftover distance below one step is not kept.
					translateX = targetX;
					translateY = targetY;
					translateZ = targetA;
				}

				break;
			}
			case 6: {
				gl.glTranslatef(0, 0, 0);

				angle = angle + 0;
				if (angle > 360) {
					angle = 0;
				}
				gl.glRotatef(angle, 0, 1, 0);

				gl.glTranslatef(0, 0, 0);
				gl.glRotatef(180, 0, 1, 0);
				// In this mode the X position follows the angle.
				translateX = angle;
				translateY = 0;
				translateZ = 0;

				break;
			}
			default: {
				break;
			}
		}
		return finished;
	}
}
