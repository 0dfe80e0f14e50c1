package app.engine.core.graphics.model3d.io;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import app.engine.core.graphics.model3d.objects.Mesh;

/**
 * Reads a Wavefront OBJ asset: its "v x y z" vertices and its "f" faces (1-based vertex indices,
 * "i", "i/t" or "i/t/n"); a face of more than three vertices becomes a fan of triangles. Other
 * lines are skipped.
 */
public class MeshLoader {

    public static final String TAG = "MeshLoader";

    /**
     * assetPath is relative to the asset root, e.g. "models/A.obj". A mesh without vertices is
     * returned when the asset can't be read.
     */
    public static Mesh load(Context context, String assetPath, Uri uri) {
        List<Float> vertices = new ArrayList<>();
        List<Integer> triangles = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetPath)))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].equals("v")) {
                    for (int i = 1; i <= 3; i++) {
                        vertices.add(Float.parseFloat(parts[i]));
                    }
                } else if (parts[0].equals("f")) {
                    int first = Integer.parseInt(parts[1].split("/")[0]) - 1;
                    for (int i = 2; i + 1 < parts.length; i++) {
                        triangles.add(first);
                        triangles.add(Integer.parseInt(parts[i].split("/")[0]) - 1);
                        triangles.add(Integer.parseInt(parts[i + 1].split("/")[0]) - 1);
                    }
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "can't read " + assetPath + " : " + e);
        }
        Mesh mesh = new Mesh();
        mesh.id = assetPath;
        mesh.name = uri.getLastPathSegment();
        mesh.floatVertices = floatBuffer(vertices);
        mesh.indices = intBuffer(triangles);
        return mesh;
    }

    static FloatBuffer floatBuffer(List<Float> values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.size() * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        for (float value : values) {
            buffer.put(value);
        }
        buffer.position(0);
        return buffer;
    }

    static IntBuffer intBuffer(List<Integer> values) {
        IntBuffer buffer = ByteBuffer.allocateDirect(values.size() * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        for (int value : values) {
            buffer.put(value);
        }
        buffer.position(0);
        return buffer;
    }
}
