/*
 * Holds six RGBA colors as float arrays in [0, 1]. DEFAULT is one shared, mutable instance, so
 * changing its arrays changes every renderer that uses it.
 */
package app.theme;

public class ColorPalette {
	
	public float[] primaryColor;
	public float[] secondaryColor;
	public float[] neutralColor;
	public float[] errorColor;
	public float[] highlightColor;
	public float[] backgroundColor;

	public static ColorPalette DEFAULT = new ColorPalette();
	
	public ColorPalette() {
		primaryColor = new float[] { 0.5f, 0.2f, 0.2f, 1.0f };
		secondaryColor = new float[] { 0.8f, 0.7f, 0.7f, 1.0f };
		neutralColor = new float[] { 0.8f, 0.8f, 0.8f, 1.0f };
		errorColor = new float[] { 0.9f, 0.2f, 0.2f, 1.0f };
		highlightColor = new float[] { 0.2f, 0.8f, 0.8f, 1.0f };
		
		backgroundColor = new float[] { 0.1f, 0.1f, 0.1f, 1.0f };
	}
}
