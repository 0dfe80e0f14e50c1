package common.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashMap;
import java.util.Map;

public class AppUtils {

    public static final String TAG = AppUtils.class.getName();
    // the device's font folder; a run off the device points it at another folder of .ttf files
    public static String fontDirectory = "/system/fonts";

    /**
     * Font name (file name without extension) to font file path.
     */
    public static Map<String, String> findSystemFonts() {
        Map<String, String> fonts = new HashMap<String, String>();
        File[] files = new File(fontDirectory).listFiles();
        if (files != null) {
            for (File file : files) {
                String name = file.getName();
                if (name.endsWith(".ttf")) {
                    fonts.put(name.substring(0, name.length() - 4), file.getPath());
                }
            }
        }
        return fonts;
    }

    /**
     * RGBA components in [0, 1] to the a, r, g, b ints of drawARGB.
     */
    public static int[] toArgbInts(float[] rgba) {
        return new int[]{(int) (rgba[3] * 255), (int) (rgba[0] * 255), (int) (rgba[1] * 255), (int) (rgba[2] * 255)};
    }

    public static String stripAccents(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }

    /**
     * Decodes the drawable into a new GL texture and returns its id.
     */
    public static int loadTextureResource(Context context, int resId, BitmapFactory.Options options) {
        final int[] textureHandle = new int[1];
        GLES20.glGenTextures(1, textureHandle, 0);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureHandle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        if (bitmap != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            bitmap.recycle();
        } else {
            Log.e(TAG, "no bitmap for resource " + resId);
        }
        return textureHandle[0];
    }

    /**
     * The raw resource as text, or null when it is missing.
     */
    public static String readRawResource(Context context, int resId) {
        StringBuilder body = new StringBuilder();
        try (InputStream in = context.getResources().openRawResource(resId)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (Resources.NotFoundException | IOException e) {
            Log.e(TAG, "cannot read raw resource " + resId + " : " + e);
            return null;
        }
        return body.toString();
    }
}
