package app.engine.core.graphics.model3d.drawer;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.engine.core.graphics.model3d.animation.AnimatedRenderable;
import app.engine.core.graphics.model3d.objects.Mesh;
import common.util.AppUtils;

import maya.org.lettris.R;

/**
 * Keeps the mesh shader sources and one drawer per shader id. A shader id lists the features of
 * the meshes it draws in a fixed order: "shader_" + "anim_" + "light_" + "texture_" + "colors_".
 */
public class MeshDrawerFactory {

    public static final String TAG = "DrawerFactory";

    public Map<String, MeshDrawer> drawers = new HashMap<>();
    public Map<String, String> shaderSources = new HashMap<>();

    /**
     * Reads every raw resource whose name starts with shader_, e.g. shader_light_vert, keyed by
     * that name.
     */
    public MeshDrawerFactory(Context context) throws IllegalAccessException, IOException {
        for (Field field : R.raw.class.getFields()) {
            if (field.getName().startsWith("shader_")) {
                shaderSources.put(field.getName(), AppUtils.readRawResource(context, field.getInt(null)));
            }
        }
        Log.d(TAG, shaderSources.size() + " mesh shader sources");
    }

    /**
     * Null when the sources of the mesh's shader id are missing.
     */
    public MeshDrawer createDrawer(Mesh mesh, boolean usingTextures, boolean usingLights, boolean usingAnimation) {
        boolean isAnimated = usingAnimation && mesh instanceof AnimatedRenderable && ((AnimatedRenderable) mesh).animation != null;
        boolean isLighted = usingLights && (mesh.normals != null || mesh.normalsBuffer != null);
        boolean isTextured = usingTextures && mesh.textureData != null && mesh.textureCoordsBuffer != null;
        boolean isColoured = mesh.colorsBuffer != null;
        String shaderId = "shader_" + (isAnimated ? "anim_" : "") + (isLighted ? "light_" : "")
                + (isTextured ? "texture_" : "") + (isColoured ? "colors_" : "");
        MeshDrawer drawer = drawers.get(shaderId);
        if (drawer == null) {
            String vertexShaderCode = shaderSources.get(shaderId + "vert");
            String fragmentShaderCode = shaderSources.get(shaderId + "frag");
            if (vertexShaderCode == null || fragmentShaderCode == null) {
                Log.e(TAG, "Shaders not found for " + shaderId);
                return null;
            }
            drawer = MeshDrawer.create(shaderId, vertexShaderCode, fragmentShaderCode);
            drawers.put(shaderId, drawer);
        }
        return drawer;
    }
}
