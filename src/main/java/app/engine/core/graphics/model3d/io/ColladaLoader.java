/*
 * Loads a COLLADA asset into meshes: the asset is parsed into a DOM, then each geometry becomes a
 * Mesh whose floatVertices come from the float_array of the source its POSITION input names and
 * whose indices are the VERTEX indices of all its triangles groups, concatenated. Document and
 * mesh list come back together in an untyped pair. The helpers search descendants by tag and split
 * element text on whitespace.
 */
package app.engine.core.graphics.model3d.io;

import android.content.Context;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.engine.core.graphics.model3d.objects.Mesh;

/**
 * Reads a COLLADA asset: one mesh per geometry, with the positions its vertices point to and the
 * VERTEX indices of its triangles.
 */
public class ColladaLoader {

    /**
     * Returns {ColladaDocument, List<Mesh>}.
     */
    public static Object[] load(Context context, String assetPath) throws IOException {
        ColladaDocument doc;
        // The asset stream is closed once parsed, also when parsing throws.
        try (InputStream in = context.getAssets().open(assetPath)) {
            doc = new ColladaDocument(in);
        }
        List<Mesh> meshes = new ArrayList<>();
        for (Element geometry : elements(doc.document.getDocumentElement(), "geometry")) {
            Mesh mesh = new Mesh();
            mesh.id = geometry.getAttribute("id");
            mesh.name = geometry.getAttribute("name");
            // <vertices><input semantic="POSITION" source="#positions"/></vertices>
            Element vertices = elements(geometry, "vertices").get(0);
            Element source = null;
            for (Element input : elements(vertices, "input")) {
                if (input.getAttribute("semantic").equals("POSITION")) {
                    for (Element candidate : elements(geometry, "source")) {
                        // The input's source attribute is a fragment reference such as #positions,
                        // so it is matched against # plus each source id; the last match wins.
                        if (input.getAttribute("source").equals("#" + candidate.getAttribute("id"))) {
                            source = candidate;
                        }
                    }
                }
            }
            List<Float> positions = new ArrayList<>();
            for (String value : text(elements(source, "float_array").get(0))) {
                positions.add(Float.parseFloat(value));
            }
            // Each vertex of <p> has one index per input; the VERTEX one sits at its offset.
            List<Integer> triangles = new ArrayList<>();
            for (Element group : elements(geometry, "triangles")) {
                // Stride is the highest input offset plus one. With VERTEX at 0, NORMAL at 1 and
                // TEXCOORD at 2, stride is 3, and p = 4 4 4 7 7 7 9 9 9 yields vertex indices 4,
                // 7, 9.
                int stride = 0;
                int offset = 0;
                for (Element input : elements(group, "input")) {
                    int inputOffset = Integer.parseInt(input.getAttribute("offset"));
                    stride = Math.max(stride, inputOffset + 1);
                    if (input.getAttribute("semantic").equals("VERTEX")) {
                        offset = inputOffset;
                    }
                }
                String[] p = text(elements(group, "p").get(0));
                for (int i = offset; i < p.length; i += stride) {
                    triangles.add(Integer.parseInt(p[i]));
                }
            }
            mesh.floatVertices = MeshLoader.floatBuffer(positions);
            mesh.indices = MeshLoader.intBuffer(triangles);
            meshes.add(mesh);
        }
        // Index 0 holds the ColladaDocument, index 1 the List<Mesh>; callers cast.
        return new Object[]{doc, meshes};
    }

    /**
     * Every load parses the asset again, so each renderer scales meshes of its own; nothing is
     * kept.
     */
    public static void cache(Context context, String assetPath, List<Mesh> meshes, ColladaDocument doc) {
    }

    static List<Element> elements(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        // getElementsByTagName matches descendants at any depth, in document order, not only
        // direct children.
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    static String[] text(Element element) {
        return element.getTextContent().trim().split("\\s+");
    }
}
