/*
 * Loads textures from resources through AppUtils and caches each handle per instance under a
 * caller-chosen key, so repeated loads of a key return the first handle.
 */
package app.gl.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import common.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureLoader {

    public Context context;
    public Map<String, Integer> textureCache;

    public TextureLoader(Context context, GL10 gl) {
        this.context = context;
        this.textureCache = new HashMap<>();
    }


    public int loadTexture(String key, int idResource) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        // Turning off density scaling keeps the bitmap at the pixel size stored in the resource,
        // and ARGB_8888 keeps full 8-bit channels with alpha.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        return loadTextureWithOptions(key, idResource, options);
    }

    public int loadTextureWithOptions(String key, int idResource, BitmapFactory.Options options) {
        if(this.textureCache.containsKey(key)) {
            return textureCache.get(key);
        }
        int handle = AppUtils.loadTextureResource(context ,idResource, options);
        textureCache.put(key, handle);
        return handle;
    }
}
