package app.tao.text;

/**
 * Carries one text draw request for TextRenderer.drawText. It holds the style code, the position,
 * the glyph size, the text and the flipped flag. The constructor sets neither color nor
 * colorWeights, so both start null.
 */
public class TextSpec {

    public int style;
    public float x,y,z;
    public float size, spacing, weight;
    public String text;
    /**
     * In style 2, this flag picks the Y rotation and whether successive glyphs move toward +z or
     * −z.
     */
    public boolean flipped;
    /**
     * Stays null unless set; when present, drawText passes it to each glyph's setColorWeights.
     */
    public float[] colorWeights = null;
    public float[] color;

    public TextSpec(int style, float x, float y, float z, float size, float spacing, float weight, String text, boolean flipped, float lineSpacing) {
        this.style = style;
        this.x = x;
        this.y = y;
        this.z = z;
        this.size = size;
        this.spacing = spacing;
        this.weight = weight;
        this.text = text;
        this.flipped = flipped;
    }

}
