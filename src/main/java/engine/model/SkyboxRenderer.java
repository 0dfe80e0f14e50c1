/*
 * Builds one large sky piece for a decor, 200 by 100, set back to z = -150 and raised above that
 * decor's floor, and hands it to Quad. render then draws it through Quad.draw with the zero light
 * vector.
 */
package engine.model;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import app.model.Quad;
import app.render.scene.BoardGeometry;
import app.theme.ScenePiece;

/**
 * The sky: a wide textured backdrop far behind the decor, drawn without light.
 */
public class SkyboxRenderer extends Quad {

    public static final float[] NO_LIGHT = {0f, 0f, 0f};

    public SkyboxRenderer(Context context, BoardGeometry.DecorType decor) {
        super(context, sky(decor), 0);
    }

    static ScenePiece sky(BoardGeometry.DecorType decor) {
        ScenePiece piece = new ScenePiece(decor);
        piece.width = 200f;
        piece.height = 100f;
        // Lifted by its own height above the floor. In volcan the floor is at -1, so posY is 99.
        piece.posY = BoardGeometry.getFloorY(decor) + piece.height;
        piece.posZ = -150f;
        return piece;
    }

    public void render(GL10 gl, float[] viewMatrix, float[] projectionMatrix) {
        // Every call passes the shared zero vector in place of a light.
        draw(gl, viewMatrix, projectionMatrix, 0, NO_LIGHT);
    }
}
