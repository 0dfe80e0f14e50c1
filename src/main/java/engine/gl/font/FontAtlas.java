/*
 * Paints a font asset into a square texture atlas, one padded cell per character from 32 to 255,
 * and keeps each cell's texture coordinates. setColor starts a batch with a colour and matrix,
 * drawText appends six textured vertices per character, and flush draws the batch and empties it.
 * setColor flushes first, so batches never mix colours. loadOnBitmap must succeed before drawing,
 * and every GL call, including the lazy program link in flush, needs a current GL context on the
 * calling thread.
 */
package engine.gl.font;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.util.Log;

import app.gl2.ShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Bitmap font: the characters of a font are painted into the cells of one atlas texture, then
 * setColor/drawText/flush batch and draw text quads from that atlas.
 */
public class FontAtlas {
    public static final String TAG = FontAtlas.class.getName();

    /**
     * First and last characters painted into the atlas; others are drawn as '?'.
     */
    public static final char CHAR_START = 32;
    public static final char CHAR_END = 255;
    /**
     * 224 characters, so regions holds 224 cells.
     */
    public static final int CHAR_COUNT = CHAR_END - CHAR_START + 1;

    /**
     * Positions reach the shader already placed by drawText's rotation matrix, so u_MVPMatrix only
     * applies the view-projection given to setColor.
     */
    public static final String VERTEX_SHADER =
            "uniform mat4 u_MVPMatrix;\n"
            + "attribute vec4 a_Position;\n"
            + "attribute vec2 a_TexCoordinate;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "  v_TexCoordinate = a_TexCoordinate;\n"
            + "  gl_Position = u_MVPMatrix * a_Position;\n"
            + "}\n";

    /**
     * The glyphs are painted white by default, so the texel times u_Color tints them. Transparent
     * cells yield zero alpha.
     */
    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D u_Texture;\n"
            + "uniform vec4 u_Color;\n"
            + "varying vec2 v_TexCoordinate;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(u_Texture, v_TexCoordinate) * u_Color;\n"
            + "}\n";

    public AssetManager assets;
    /**
     * Stays -1 until loadOnBitmap uploads the atlas.
     */
    public int textureId = -1;
    public int textureSize;

    /**
     * Widest character in pixels, and the scale drawText applies to every size.
     */
    public float charWidth;
    public float charScale = 1f;
    public float charHeight;
    /**
     * Character box plus padX or padY on each side. A quad drawn for a character covers one whole
     * cell.
     */
    public int cellWidth, cellHeight;
    /**
     * u1, v1, u2, v2 of each character cell in the atlas (v grows downward).
     */
    public float[][] regions = new float[CHAR_COUNT][4];

    /**
     * Linked on the first flush that has vertices, not at load time.
     */
    public int programHandle = -1;
    public float[] color = new float[4];
    public float[] vpMatrix = new float[16];
    /**
     * Interleaved x, y, z, u, v per vertex. batchSize counts vertices, so the floats used are
     * batchSize * 5.
     */
    public float[] batch = new float[0];
    public int batchSize = 0;
    /**
     * Scratch arrays reused by drawText and addVertex to avoid allocating per vertex.
     */
    public float[] rotation = new float[16];
    public float[] corner = new float[4];
    public float[] rotated = new float[4];

    public FontAtlas(AssetManager assets) {
        this.assets = assets;
    }

    /**
     * No background and white glyphs.
     */
    public boolean load(String file, int size, int padX, int padY) {
        return loadOnBitmap(null, file, size, padX, padY, 0);
    }

    /**
     * Paints every character, in white or in the given ARGB colour (0 keeps white), into its cell.
     * A background bitmap is drawn under each character first; without one the cells stay
     * transparent.
     */
    public boolean loadOnBitmap(Bitmap background, String file, int size, int padX, int padY, int glyphColor) {
        Typeface typeface;
        try {
            // A missing or unreadable asset throws here. The method then returns false and leaves
            // the previous atlas state untouched.
            typeface = Typeface.createFromAsset(assets, file);
        } catch (RuntimeException e) {
            Log.e(TAG, "font not found : " + file);
            return false;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(size);
        paint.setColor(glyphColor != 0 ? glyphColor : 0xffffffff);
        paint.setTypeface(typeface);

        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Rounded up so the baseline and cell height are whole pixels. fontHeight spans top to
        // bottom, which is more than ascent plus descent.
        float ascent = (float) Math.ceil(Math.abs(metrics.ascent));
        float fontHeight = (float) Math.ceil(Math.abs(metrics.bottom) + Math.abs(metrics.top));

        char[] chars = new char[1];
        float[] widths = new float[1];
        float[] charWidths = new float[CHAR_COUNT];
        charWidth = 0;
        // Measures every character. charWidth becomes the widest of them, and each width is kept
        // for centring.
        for (int i = 0; i < CHAR_COUNT; i++) {
            chars[0] = (char) (CHAR_START + i);
            paint.getTextWidths(chars, 0, 1, widths);
            charWidths[i] = widths[0];
            charWidth = Math.max(charWidth, widths[0]);
        }
        // a font without metrics still gets cells of its size
        if (charWidth < 1) {
            charWidth = size;
        }
        if (fontHeight < 1) {
            fontHeight = size;
        }
        charHeight = fontHeight;
        cellWidth = (int) charWidth + 2 * padX;
        cellHeight = (int) fontHeight + 2 * padY;

        // smallest power of two that holds every cell
        int columns = (int) Math.ceil(Math.sqrt(CHAR_COUNT));
        textureSize = 64;
        while (textureSize < Math.max(cellWidth, cellHeight) * columns) {
            textureSize *= 2;
        }
        // Packs rows by the real cell width: 1024 / 40 = 25 columns, so 9 rows of 50 px. Since
        // textureSize is at least 15 cells wide and 15 cells tall, there are always at least 15
        // columns and at most 15 rows, so every cell fits.
        columns = textureSize / cellWidth;

        Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Starts fully transparent, so padding and empty cells draw nothing under blending.
        bitmap.eraseColor(0x00000000);
        Rect cell = new Rect();
        for (int i = 0; i < CHAR_COUNT; i++) {
            // Cells run row by row from the top-left, in character order, so a character's index
            // gives its cell.
            int x = (i % columns) * cellWidth;
            int y = (i / columns) * cellHeight;
            cell.set(x, y, x + cellWidth, y + cellHeight);
            if (background != null) {
                canvas.drawBitmap(background, null, cell, null);
            }
            chars[0] = (char) (CHAR_START + i);
            // centred in its cell, baseline one ascent below the top padding
            canvas.drawText(chars, 0, 1, x + (cellWidth - charWidths[i]) / 2, y + padY + ascent, paint);
            // Normalised by the texture size. Each cell includes its padding, and v1 is the cell's
            // top edge.
            regions[i][0] = (float) x / textureSize;
            regions[i][1] = (float) y / textureSize;
            regions[i][2] = (float) (x + cellWidth) / textureSize;
            regions[i][3] = (float) (y + cellHeight) / textureSize;
        }

        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        textureId = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // Clamping keeps linear filtering at the texture border from sampling the opposite edge.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // The pixels are on the GPU by now, so the bitmap can be freed.
        bitmap.recycle();
        Log.d(TAG, "font " + file + " loaded : size " + size + " cell " + cellWidth + "x" + cellHeight + " texture " + textureId);
        return true;
    }

    /**
     * Index of the character's cell, '?' for a character outside the atlas.
     */
    public int indexOf(char c) {
        // For example, 'é' (233) keeps its own cell, while '€' falls outside the range and maps to
        // '?'.
        if (c < CHAR_START || c > CHAR_END) {
            c = '?';
        }
        return c - CHAR_START;
    }

    /**
     * The unpadded font height, scaled like the text.
     */
    public float lineHeight() {
        return charHeight * charScale;
    }

    /**
     * Starts a batch drawn in this colour through the view-projection matrix.
     */
    public void setColor(float red, float green, float blue, float alpha, float[] vpMatrix) {
        // Text already batched is drawn with the old colour and matrix before they are replaced.
        flush();
        color[0] = red;
        color[1] = green;
        color[2] = blue;
        color[3] = alpha;
        System.arraycopy(vpMatrix, 0, this.vpMatrix, 0, 16);
    }

    /**
     * Adds the text to the batch, one charWidth per character: its first cell's lower left corner
     * at x, y, z, the line turned by angleDeg around that corner.
     */
    public void drawText(String text, float x, float y, float z, float angleDeg) {
        float w = cellWidth * charScale;
        float h = cellHeight * charScale;
        // Counted in floats: each character adds 6 vertices of 5 floats. For "AB" on an empty
        // batch, (0 + 12) * 5 = 60, and the array grows to 120. Doubling spares growth on the
        // following calls, and only the filled part is copied.
        int needed = (batchSize + text.length() * 6) * 5;
        if (batch.length < needed) {
            float[] grown = new float[needed * 2];
            System.arraycopy(batch, 0, grown, 0, batchSize * 5);
            batch = grown;
        }
        // Translate then rotate, so the rotation turns about the point (x, y, z) and the text
        // stays in a plane parallel to z = 0 before the view-projection.
        Matrix.setIdentityM(rotation, 0);
        Matrix.translateM(rotation, 0, x, y, z);
        Matrix.rotateM(rotation, 0, angleDeg, 0, 0, 1);
        float cursor = 0;
        for (int i = 0; i < text.length(); i++) {
            float[] region = regions[indexOf(text.charAt(i))];
            // The top edge of a quad takes v1 and the bottom takes v2, because v grows downward.
            // The triangle order matches LetterAtlas's quad.
            addVertex(cursor, h, region[0], region[1]);
            addVertex(cursor, 0, region[0], region[3]);
            addVertex(cursor + w, h, region[2], region[1]);
            addVertex(cursor, 0, region[0], region[3]);
            addVertex(cursor + w, 0, region[2], region[3]);
            addVertex(cursor + w, h, region[2], region[1]);
            // The pen advances by the widest glyph, not by the cell width, so with padding
            // neighbouring quads overlap by 2 * padX * charScale. The transparent padding keeps
            // that overlap invisible.
            cursor += charWidth * charScale;
        }
    }

    /**
     * Writes one vertex at slot batchSize. drawText sets the rotation matrix and reserves the room
     * first.
     */
    public void addVertex(float x, float y, float u, float v) {
        corner[0] = x;
        corner[1] = y;
        corner[2] = 0;
        corner[3] = 1;
        Matrix.multiplyMV(rotated, 0, rotation, 0, corner, 0);
        int k = batchSize * 5;
        batch[k] = rotated[0];
        batch[k + 1] = rotated[1];
        batch[k + 2] = rotated[2];
        batch[k + 3] = u;
        batch[k + 4] = v;
        batchSize++;
    }

    /**
     * Draws the batched text and empties the batch.
     */
    public void flush() {
        // An empty batch neither links the program nor touches GL state.
        if (batchSize == 0) {
            return;
        }
        if (programHandle == -1) {
            programHandle = ShaderUtil.linkProgram(
                    ShaderUtil.compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER),
                    ShaderUtil.compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER),
                    new String[]{"a_Position", "a_TexCoordinate"});
        }
        // A new direct buffer on each flush, 4 bytes per float, holding only the used part of
        // batch.
        FloatBuffer vertices = ByteBuffer.allocateDirect(batchSize * 5 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertices.put(batch, 0, batchSize * 5).position(0);

        GLES20.glUseProgram(programHandle);
        GLES20.glEnable(GLES20.GL_BLEND);
        // Alpha blending lets the transparent parts of a cell show what is behind the text.
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(programHandle, "u_Texture"), 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(programHandle, "u_Color"), 1, color, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(programHandle, "u_MVPMatrix"), 1, false, vpMatrix, 0);

        int position = GLES20.glGetAttribLocation(programHandle, "a_Position");
        int texCoord = GLES20.glGetAttribLocation(programHandle, "a_TexCoordinate");
        vertices.position(0);
        // Stride of 20 bytes. Position reads 3 floats from offset 0, and the texture coordinates
        // read 2 floats from float 3 of the same buffer.
        GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        GLES20.glEnableVertexAttribArray(position);
        vertices.position(3);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 5 * 4, vertices);
        GLES20.glEnableVertexAttribArray(texCoord);

        // batchSize counts vertices, which is exactly what glDrawArrays expects.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, batchSize);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        // Only the count resets. The array keeps its size for the next batch.
        batchSize = 0;
    }
}
