/*
 * Compiles vertex and fragment shaders from raw resources and caches each GL handle under a
 * caller-chosen key, in two static maps shared by all callers. A ShaderLoader must be constructed
 * first to set the static context; until then both load methods return -1. Once a key is cached,
 * later loads with that key return the stored handle without reading the resource, whatever
 * idResource is passed.
 */
package app.gl.loader;

import android.content.Context;
import android.opengl.GLES30;
import android.util.Log;

import common.util.AppUtils;
import app.game2.GameOptions;
import app.gl2.ShaderUtil;

import util.base.core.helpers.BufferUtil;

import java.util.HashMap;
import java.util.Map;

public class ShaderLoader {

    public static final String TAG = ShaderLoader.class.getName();

    public static Context context;
    public static Map<String, Integer> fragmentShaderCache = new HashMap<>();
    public static Map<String, Integer> vertexShaderCache = new HashMap<>();


    /**
     * Replaces the shared context and empties both caches, so handles cached before this call are
     * no longer returned by key.
     */
    public ShaderLoader(Context context) {
        this.context = context;
        fragmentShaderCache = new HashMap<>();
        vertexShaderCache = new HashMap<>();
    }

    public static int loadFragmentShader(String key, int idResource) {
        if(context == null) {
            return -1;
        }
        if(fragmentShaderCache.containsKey(key)) {
            return fragmentShaderCache.get(key);
        }
        int handle = ShaderUtil.compileShader(GLES30.GL_FRAGMENT_SHADER,
                AppUtils.readRawResource(context ,idResource));
        fragmentShaderCache.put(key, handle);
        return handle;
    }

    public static int loadVertexShader(String key, int idResource) {
        if(context == null) {
            Log.e(TAG, "abort vertex creation for " + key + ". Cause : no context found");
            return -1;
        }
        // Logging is enabled only when GameOptions.verboseLogging is set.
        if(GameOptions.verboseLogging) BufferUtil.log("Shader creation for ", key, TAG);
        if(vertexShaderCache.containsKey(key)) {
            if(GameOptions.verboseLogging) BufferUtil.log("no need to create, handle exists for ", key, TAG);
            return vertexShaderCache.get(key);
        }
        String shaderContent = AppUtils.readRawResource(context ,idResource);
        // A missing resource returns -1 without caching anything, so a later call with the same
        // key tries again.
        if (shaderContent == null) {
            if(GameOptions.verboseLogging)
                Log.e(TAG, "abort vertex creation for " + key + ". Cause : no shader found with this id " + idResource);
            return -1;
        }
        int handle = ShaderUtil.compileShader(GLES30.GL_VERTEX_SHADER, shaderContent);
        vertexShaderCache.put(key, handle);
        return handle;
    }
}
