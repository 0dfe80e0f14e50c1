package app.gl.water;

/**
 * Class used to store dimensions (width, height)
 */
public class Dimensions {

    /**
     * Mutable width/height pair, with no checks on the values.
     */
    public int width, height;

    public Dimensions(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
