package app.model;

import android.content.Context;

/**
 * Base for letter model renderers; subclasses supply the drawing and animation.
 */
public abstract class BaseModelRenderer extends RenderNode {
	/**
	 * Does nothing by default; renderers that batch meshes override it.
	 */
	public void setSingleModel(boolean singleModel) {
	}

	public abstract void setColorWeights(float[] weights);

	abstract public void animate(boolean cont, float t);

	/**
	 * Translation on X axis.
	 *
	 * @param newTranslationX
	 *            New value.
	 */
	@Override
	public void setTranslationX(float newTranslationX) {
		// Each single-axis setter reapplies all three axes through setTranslation, so overrides of
		// setTranslation see every change.
		translateX = newTranslationX;
		setTranslation(translateX, translateY, translateZ);
	}

	/**
	 * Translation on Y axis.
	 *
	 * @param newTranslationY
	 *            New value.
	 */
	@Override
	public void setTranslationY(float newTranslationY) {
		translateY = newTranslationY;
		setTranslation(translateX, translateY, translateZ);
	}

	/**
	 * Translation on Z axis.
	 *
	 * @param newTranslationZ
	 *            New value.
	 */
	@Override
	public void setTranslationZ(float newTranslationZ) {
		translateZ = newTranslationZ;
		setTranslation(translateX, translateY, translateZ);
	}

	public BaseModelRenderer(Context context) {
		super(context);
	}

}
