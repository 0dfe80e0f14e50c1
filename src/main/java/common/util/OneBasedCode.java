package common.util;

/**
 * Maps a 1-based mode code to its 0-based ordinal; 0 gives -1 (none).
 */
public class OneBasedCode {

    public static int ordinal(int code) {
        return code - 1;
    }
}
