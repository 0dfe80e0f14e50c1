/*
 * Holds the same six RGBA float colors, with a lighter primary and highlight, a paler error and a
 * darker neutral. It does not extend ColorPalette, so it cannot be assigned where a ColorPalette
 * is expected.
 */
package app.theme;

public class LightPalette {
	
	public float[] primaryColor;
	public float[] secondaryColor;
	public float[] neutralColor;
	public float[] errorColor;
	public float[] highlightColor;
	public float[] backgroundColor;

	public static LightPalette DEFAULT = new LightPalette();
	
	public LightPalette() {
		primaryColor = new float[] { 0.5f, 1.0f, 1.0f, 1.0f };
		secondaryColor = new float[] { 0.8f, 0.7f, 0.7f, 1.0f };
		neutralColor = new float[] { 0.5f, 0.5f, 0.5f, 1.0f };
		errorColor = new float[] { 0.8f, 0.5f, 0.5f, 1.0f };
		highlightColor = new float[] { 0.8f, 1.0f, 1.0f, 1.0f };
		
		backgroundColor = new float[] { 0.1f, 0.1f, 0.1f, 1.0f };
	}
}
