/*
 * Maps letters to colors and to per-channel weights. Building an instance fills the shared static
 * COLORS and PALETTE tables. colorFor therefore reads the values written by the last instance
 * created, and reads all zeros, giving opaque black, if no instance has been created. weightsFor
 * needs no instance.
 */
package app.game;

import java.util.Locale;

public class ColorPalette {

    /**
     * One RGB entry per letter from A to Z, stored without alpha; colorFor adds the alpha byte.
     */
    public static int[] COLORS = new int[26];

    public static int[] PALETTE = new int[10];

    public int seed;

    public ColorPalette(final int seed) {
        this.seed = seed;
        COLORS[0] = 6353009;
        COLORS[1] = 15936836;
        COLORS[2] = 15936906;
        COLORS[3] = 15936981;
        COLORS[4] = 6353009;

        COLORS[5] = 14888435;
        COLORS[6] = 10300915;
        COLORS[7] = 14021421;
        COLORS[8] = 6353009;
        COLORS[9] = 15936832;

        COLORS[10] = 15953453;
        COLORS[11] = 2993139;
        COLORS[12] = 3008499;
        COLORS[13] = 3011513;
        COLORS[14] = 6353009;

        COLORS[15] = 3011424;
        COLORS[16] = 5763885;
        COLORS[17] = 10679085;
        COLORS[18] = 14611245;
        COLORS[19] = 15977261;
        COLORS[20] = 6353009;

        COLORS[21] = 15890478;
        COLORS[22] = 15806273;
        COLORS[23] = 15871626;
        COLORS[24] = 15936985;
        COLORS[25] = 11808243;



        PALETTE[0] = 0xffffffff;
        PALETTE[1] = 0xffff0000;
        PALETTE[2] = 0xff0000ff;
        PALETTE[3] = 15447383;
        PALETTE[4] = 0xffffff00;
        PALETTE[5] = 2993139;
        PALETTE[6] = 0xff00ff00;
        PALETTE[7] = 0xff888888;
        PALETTE[8] = 0xffff00ff;
        PALETTE[9] = 0xff00ffff;


    }


    public static float[] weightsFor(char weightedLetter) {
        String c = "" + weightedLetter;
        // n is the letter's offset from 'A', so 'c' gives 2 and 'O' gives 14.
        int n = c.toUpperCase().charAt(0) - 65;

        float[] weights = new float[4];
        // Channels 0 and 2 split the alphabet at n 13. For 'B' (n 1) the weights are 1, 0.5, 1, 1;
        // for 'C' (n 2) they are 1, 1, 0.5, 1; for 'O' (n 14) they are 1, 1, 1, 1.
        weights[0] = n <= 13 || n % 2 == 0 ? 1f : 0.5f;
        weights[1] = n % 2 == 0 ? 1f : 0.5f;
        weights[2] = n > 13 || n % 2 != 0 ? 1f : 0.5f;
        weights[3] = 1f;

        return weights;
    }


    public int colorFor(char letter) {
        String c = "" + letter;
        c = c.toUpperCase(Locale.FRENCH);
        int n = c.charAt(0) - 65;
        // Characters below 'A' clamp to index 0, and those past 'Z' get a random index from 0 to
        // 25, so the lookup stays in bounds. For example, 'b' becomes 1 and yields 0xff000000 |
        // COLORS[1].
        n = n > 0 ? n : 0;
        n = n < 26 ? n : (int) Math.round(Math.random() * 25);

        return 0xff000000 | COLORS[n];
    }
}
