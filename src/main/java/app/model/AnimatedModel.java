/*
 * Moves a scene object toward a target position in fixed steps per axis. startAnimation stores the
 * targets and clears finished. computeStep sets the sign of each step from where the object is
 * now. update is then called repeatedly and advances at most one step per axis per call. update
 * chooses its branch from OneBasedCode.ordinal(animationMode) and returns finished, which stays
 * true until startAnimation is called again.
 */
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
	public float stepZ;

	public float targetX;
	public float targetY;
	public float targetZ;

	public float targetRotationX;
	public float targetRotationY;
	public float targetRotationZ;

	public int animationMode;
	public boolean finished;

	public AxisMotion motion = new AxisMotion();

	public AnimatedModel(Context context) {
		super(context);
		new SceneEffects(context);
	}

	/**
	 * Only the targets and mode are set here; the step sizes come from a separate computeStep
	 * call, which must follow so the steps point toward these new targets.
	 */
	public void startAnimation(float xFinal, float yFinal, float zFinal, float rxFinal, float ryFinal, float rzFinal) {
		finished = false;
		animationMode = 3;
		targetX = xFinal;
		targetY = yFinal;
		targetZ = zFinal;
		targetRotationX = rxFinal;
		targetRotationY = ryFinal;
		targetRotationZ = rzFinal;
	}

	public void setCurrentRotation(float rx, float ry, float rz) {
		rotationX = rx;
		rotationY = ry;
		rotationZ = rz;
	}

	/**
	 * When a coordinate already equals its target the step is negative, but update does not move
	 * that axis because the remaining distance of zero is not larger than the step.
	 */
	public void computeStep(float move) {
		// Each step points toward its target.
		stepX = (translateX < targetX) ? move : -move;
		stepY = (translateY < targetY) ? move : -move;
		stepZ = (translateZ < targetZ) ? move : -move;
	}

	public boolean update() {
		// A finished animation leaves the translation untouched, so repeated calls after the snap
		// below cost nothing.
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
				boolean doStepZ = Math.abs(targetZ - translateZ) > Math.abs(stepZ);
				if (doStepZ) {
					translateZ = translateZ + stepZ;
				}
				// Each axis stops on its own once its remaining distance is no larger than its
				// step, but the animation is finished only when all three have stopped in the same
				// call.
				finished = !(doStepX || doStepY || doStepZ);

				// Snapping removes the leftover gap: from 0 toward 1 with step 0.3, X goes 0.3,
				// 0.6, 0.9, then 0.1 remains, which is not above 0.3, so X is set to exactly 1.
				if(finished){
					translateX = targetX;
					translateY = targetY;
					translateZ = targetZ;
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
