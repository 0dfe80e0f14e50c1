/*
 * Base of the game's screen states. The constructor binds a state to the scene and game data,
 * registers it as game.state and sets its numeric state code to 1; subclasses change that code to
 * request another screen. Subclasses supply touch, key and exit handling and may override onDraw,
 * which does nothing here. onScroll is shared: it keeps only the dominant scroll axis and, when
 * the scene has a debugNode, moves that node by the scene's rotationStep.
 */
package app.state;

import android.view.KeyEvent;

import app.board.GameData;
import app.game2.CameraController;
import app.game2.GameScene;
import app.model.WaterRenderer;

import javax.microedition.khronos.opengles.GL10;

public abstract class BaseState {

    public GameData gameData;
    public GameScene game;
    public int state;


    /**
     * Constructing any state replaces game.state; subclasses later set codes 3, 5, 6 or 7.
     */
    public BaseState(GameScene game, GameData gameData){
        this.gameData = gameData;
        this.game = game;
        game.state = this;
        state = 1;
    }

    public void onDraw(GL10 unused, float[] mViewMatrix, float[] mProjectionMatrix, int mMVPMatrixHandle,
                         float[] mMVPMatrix){}

    public abstract void onTouch(float x, float y);

    /**
     * Example: dX 10 and dY -40 keep only dY -40, so a diagonal drag moves a single axis.
     */
    public void onScroll(float dX,float dY){
        // only the dominant direction is kept
        if(Math.abs(dX)>Math.abs(dY)) dY = 0;
        else dX = 0;

        if(game.debugNode != null){
            if(game.debugNode instanceof CameraController){
                // Forced for camera control only; the other branches use whatever rotationStep the
                // scene already has. A dX of 50 turns rotationX by 0.5.
                game.rotationStep = 0.01f;
                CameraController controller = (CameraController)(game.debugNode);
                float lX = controller.translateX;
                float lY = controller.translateY;
                float lZ = controller.translateZ;
                float rX = controller.rotationX + (game.rotationStep * dX);
                float rY = controller.rotationY;
                float rZ = controller.rotationZ;
                // scrollMovesZ decides whether vertical scrolling drives the Z axis or the Y axis.
                if(game.scrollMovesZ){
                    rZ = controller.rotationZ +  (game.rotationStep * dY);
                }else{
                    rY = controller.rotationY +  (game.rotationStep * dY);
                }
                controller.setTarget(lX,lY,lZ,rX,rY,rZ);
            }else if(game.debugNode instanceof WaterRenderer){
                if(game.scrollMovesZ){
                    game.debugNode.setTranslation(game.debugNode.getTranslateX() + (game.rotationStep * dX),game.debugNode.getTranslateY(),game.debugNode.getTranslateZ() + (game.rotationStep * dY));
                }else {
                    game.debugNode.setTranslation(game.debugNode.getTranslateX() + (game.rotationStep * dX),game.debugNode.getTranslateY() + (game.rotationStep * dY), game.debugNode.getTranslateZ());
                }
            }else{
                // Other nodes use the per-axis setters with the same axis choice.
                game.debugNode.setTranslationX(game.debugNode.getTranslateX() + (game.rotationStep * dX));
                if(game.scrollMovesZ) {
                    game.debugNode.setTranslationZ(game.debugNode.getTranslateZ() + (game.rotationStep * dY));
                }else{
                    game.debugNode.setTranslationY(game.debugNode.getTranslateY() + (game.rotationStep * dY));
                }
            }
        }


    }

    public abstract void onKey(KeyEvent event);

    public abstract  void onExit();
}
