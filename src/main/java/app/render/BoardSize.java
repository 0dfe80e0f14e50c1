/*
 * Holds pixel bounds for a board size, 70 to 100 by default on both axes.
 */
package app.render;

public class BoardSize {
	
	public static BoardSize PRESET;
	static {
	    PRESET = new BoardSize(2);
	    PRESET.minWidth = 350;
	    PRESET.maxWidth = 500;
	    PRESET.minHeight = 350;
	    PRESET.maxHeight = 500;
	    // This replaces the scale-2 instance, so PRESET ends up with 700 to 1000 bounds.
	    PRESET = new BoardSize(3);
	    PRESET.minWidth = 700;
	    PRESET.maxWidth = 1000;
	    PRESET.minHeight = 700;
	    PRESET.maxHeight = 1000;
	}
	
	public int minWidth = 70;
	public int maxWidth = 100;
	public int minHeight = 70;
	public int maxHeight = 100;

	public BoardSize(int scale) {}
}
