package app.render.scene;

import app.game2.DecorSettings;
import app.game2.GameOptions;
import app.game2.ModelLoader;
import app.model.BaseModelRenderer;
import app.model.ModelBatchRenderer;
import app.scores.Placement;
import app.state.DisplayMode;
import app.tao.text.TextSpec;
import app.theme.ScenePiece;

/**
 * Where things stand in each decor: the board piece, the floor, the water, the score board and
 * its text rows, the camera pose of each screen and the letter heights (DecorSettings).
 */
public class BoardGeometry {

    /**
     * In the order of the decor option. The first, volcan, is the wide scene with big title
     * letters.
     */
    public enum DecorType {
        volcan,
        archipel,
        ile,
        montagnes;

        public boolean enabled = true;
    }

    // by DecorType ordinal: volcan, archipel, ile, montagnes
    static final float[] FLOOR_Y = {-1f, 0f, 0f, -1f};
    static final float[] WATER_Y = {-1.5f, -0.5f, -0.5f, -1.5f};
    static final float[] SCORE_LETTER_SIZE = {0.5f, 0.25f, 0.25f, 0.25f};
    /**
     * The camera is this many times further out in the volcan decor.
     */
    static final float[] CAMERA_DISTANCE = {5f, 1f, 1f, 1f};

    public static ScenePiece getScenePiece(DecorType decor) {
        switch (decor) {
            case volcan:
                return ScenePiece.volcanTile;
            case montagnes:
                return ScenePiece.montagnesDecor;
            default:
                return ScenePiece.ileTile;
        }
    }

    /**
     * The board faces the camera in every decor; offsetX is the size of the score letters.
     */
    public static Placement getPlacement(DecorType decor) {
        return new Placement(0f, SCORE_LETTER_SIZE[decor.ordinal()], 0f, 0f, 1f, 1f, 1f);
    }

    public static float getFloorY(DecorType decor) {
        return FLOOR_Y[decor.ordinal()];
    }

    /**
     * The middle of the floor, under the board.
     */
    public static float[] getFloorPosition(DecorType decor) {
        return new float[]{GameOptions.boardX, getFloorY(decor), GameOptions.boardZ};
    }

    /**
     * The camera pose {x, y, z, rotationX, rotationY, rotationZ} of a screen: the game looks at
     * the board from close by, the menu from further out and the other screens from above.
     */
    public static float[] stateTarget(DisplayMode mode, DecorType decor) {
        float distance = CAMERA_DISTANCE[decor.ordinal()];
        switch (mode) {
            case dmGame:
                return new float[]{0f, 4f, 8f, 0f, 0f, 0f};
            case dmMenu:
                return new float[]{0f, 6f * distance, 10f * distance, 0f, 0f, 0f};
            default:
                return new float[]{0f, 8f * distance, 10f * distance, 0f, 0f, 0f};
        }
    }

    /**
     * Letters start at y = dropStartY and z = dropStartZ and land at z = dropEndZ. Their path
     * (LetterDropper.update) ends cos(1) board heights above dropStartY: one cell above the top row
     * (boardWidth - letterHeight / 2, as computeLetterDim places it), so that they slide into the grid.
     */
    public static void applyDecor(DecorType decor) {
        float top = GameOptions.boardWidth - GameOptions.letterHeight / 2f;
        float dropStartY = top + GameOptions.letterHeight - (float) Math.cos(1) * GameOptions.boardWidth;
        DecorSettings.current = new DecorSettings(dropStartY, GameOptions.boardZ - 10f, GameOptions.boardZ);
    }

    /**
     * Height of the decor layer: the floor.
     */
    public static float decorOffset(DecorType decor) {
        return getFloorY(decor);
    }

    /**
     * Height of the water.
     */
    public static float decorDepth(DecorType decor) {
        return WATER_Y[decor.ordinal()];
    }

    /**
     * Every decor stands on the volcano model.
     */
    public static BaseModelRenderer createDecor(ModelLoader loader, DecorType decor) {
        return new ModelBatchRenderer(loader.context, loader.volcanModel.meshes, loader.volcanModel.colladaDocument, loader.drawerFactory);
    }

    /**
     * The score board stands right of the board, step times 2 further, its bottom on the floor.
     */
    public static float[] scoreBoardPosition(DecorType decor, int step) {
        return new float[]{GameOptions.boardX + 2f * step, getFloorY(decor) + 5f, GameOptions.boardZ};
    }

    /**
     * Text at the left of a score board row; row 0 is the top one.
     */
    public static TextSpec makeText(DecorType decor, String text, int row, float size) {
        float[] board = scoreBoardPosition(decor, 1);
        return new TextSpec(0, board[0] - 2f, board[1] + 4f - row * size * 1.5f, board[2] + 0.1f, size, size, 1f, text, false, size * 1.5f);
    }

    /**
     * Text at the right of a score board row, e.g. the score.
     */
    public static TextSpec makeLabel(DecorType decor, String text, int row, float size) {
        TextSpec spec = makeText(decor, text, row, size);
        spec.x += 2f;
        return spec;
    }
}
