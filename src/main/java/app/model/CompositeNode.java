/*
 * Holds named child nodes and forwards draw and setRotation to each of them in insertion order;
 * the composite's own transform and program are not used by either call.
 */
package app.model;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class CompositeNode extends RenderNode
{
    public LinkedHashMap<String, RenderNode> children = new LinkedHashMap<>();

    public CompositeNode(Context context)
    {
        super(context);
    }

    @Override
    public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition) {
        // LinkedHashMap keeps insertion order, so children are drawn in the order they were put
        // in.
        for (Map.Entry<String,RenderNode> entry: children.entrySet())
        {
            entry.getValue().draw(gl, viewMatrix, projectionMatrix, lightHandle, lightPosition);
        }

    }

    @Override
    public void setRotation(float xRot, float yRot, float zRot)
    {
        // Only the children are rotated; this node's own rotation fields stay as they were.
        for (Map.Entry<String,RenderNode> entry: children.entrySet())
        {
             entry.getValue().setRotation(xRot, yRot, zRot);
        }
    }
}
