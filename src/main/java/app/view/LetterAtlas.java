/*
 * Builds, once and in GPU buffers, everything the letter sprites share: one unit quad with normals
 * and background coordinates, plus per-character glyph coordinates and a flat colour taken from
 * the given FontAtlas's regions. Callers look up a character's buffers with entryFor and combine
 * them with the shared quad buffers. Every id is a GL buffer name created in the constructor, so
 * it belongs to the context that was current then.
 */
package app.view;

import android.graphics.Color;
import android.opengl.GLES20;
import android.util.Log;

import app.game.ColorPalette;
import engine.gl.font.FontAtlas;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * Letter atlas shared by the letter sprites: one quad (positions, normals, background texture
 * coordinates) in GPU buffers, and for each character of the font its glyph texture coordinates
 * and its colour.
 */
public class LetterAtlas {
    public static final String TAG = LetterAtlas.class.getName();

    public FontAtlas atlas;
    public int backgroundTexture;
    public int renderMode;

    /**
     * Two triangles of three vertices, matching the six vertices written into every buffer below.
     */
    public int vertexCount = 6;
    public int vertexBufferId;
    public int normalBufferId;
    public int texCoordBufferId;
    public int texCoord2Buffer = -1;

    public Map<Character, LetterEntry> entries = new HashMap<>();

    public static class LetterEntry {
        public int texCoord2BufferId = -1;
        public int colorBufferId = -1;
    }

    /**
     * Needs a current GL context: the buffers are created here.
     */
    public LetterAtlas(FontAtlas atlas, int backgroundTexture) {
        this.atlas = atlas;
        this.backgroundTexture = backgroundTexture;

        // a unit quad centred on the origin, two triangles facing +z
        vertexBufferId = createBuffer(new float[]{
                -0.5f, 0.5f, 0, -0.5f, -0.5f, 0, 0.5f, 0.5f, 0,
                -0.5f, -0.5f, 0, 0.5f, -0.5f, 0, 0.5f, 0.5f, 0});
        normalBufferId = createBuffer(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1});
        // The top-left vertex (-0.5, 0.5) gets v = 0, because v grows downward in the atlas.
        texCoordBufferId = createBuffer(new float[]{0, 0, 0, 1, 1, 0, 0, 1, 1, 1, 1, 0});

        ColorPalette palette = new ColorPalette(0);
        // The range is inclusive, so 224 entries are built, one per atlas cell.
        for (char c = FontAtlas.CHAR_START; c <= FontAtlas.CHAR_END; c++) {
            float[] r = atlas.regions[atlas.indexOf(c)];
            LetterEntry entry = new LetterEntry();
            // Region {u1, v1, u2, v2} is laid out vertex by vertex like the quad: top-left (u1,
            // v1), bottom-left (u1, v2), top-right (u2, v1), then bottom-left, bottom-right and
            // top-right.
            entry.texCoord2BufferId = createBuffer(new float[]{
                    r[0], r[1], r[0], r[3], r[2], r[1],
                    r[0], r[3], r[2], r[3], r[2], r[1]});
            // Letters take their palette colour; digits, punctuation and space are white.
            int argb = Character.isLetter(c) ? palette.colorFor(c) : Color.WHITE;
            // The same opaque RGB is repeated for each of the six vertices, four floats each.
            float[] colors = new float[vertexCount * 4];
            for (int i = 0; i < vertexCount; i++) {
                colors[i * 4] = Color.red(argb) / 255f;
                colors[i * 4 + 1] = Color.green(argb) / 255f;
                colors[i * 4 + 2] = Color.blue(argb) / 255f;
                colors[i * 4 + 3] = 1f;
            }
            entry.colorBufferId = createBuffer(colors);
            entries.put(c, entry);
        }
        Log.d(TAG, "letter atlas built : " + entries.size() + " letters, font texture " + atlas.textureId);
    }

    /**
     * Null for a character the font does not hold.
     */
    public LetterEntry entryFor(char c) {
        return entries.get(c);
    }

    /**
     * Copies the floats into a direct buffer in native byte order, uploads them as static data,
     * and unbinds GL_ARRAY_BUFFER so later vertex setup is not affected. Returns the new buffer
     * name.
     */
    public int createBuffer(float[] data) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(data.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(data).position(0);
        int[] ids = new int[1];
        GLES20.glGenBuffers(1, ids, 0);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, ids[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, data.length * Float.BYTES, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        return ids[0];
    }
}
