package app.state;

import android.view.KeyEvent;

import app.board.GameData;
import app.game2.CameraController;
import app.game2.GameScene;
import app.model.WaterRenderer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Constructing any state installs it as game.state. The state field starts at 1, and subclasses
 * assign other codes.
 */
public abstract class BaseState {

    public GameData gameData;
    public GameScene game;
    public int state;


    public BaseState(GameScene game, GameData gameData){
        this.gameData = gameData;
        this.game = game;
        // Side effect: simply building a state replaces the scene's current one.
        game.state = this;
        state = 1;
    }

    public void onDraw(GL10 unused, float[] mViewMatrix, float[] mProjectionMatrix, int mMVPMatrixHandle,
                         float[] mMVPMatrix){}

    public abstract void onTouch(float x, float y);

    /**
     * Only the dominant axis is kept, and a tie keeps dY. For example, dX=40, dY=10 becomes dX=40,
     * dY=0.
     */
    public void onScroll(float dX,float dY){
        // only the dominant direction is kept
        if(Math.abs(dX)>Math.abs(dY)) dY = 0;
        else dX = 0;

        if(game.farLetterSprite != null){
            if(game.farLetterSprite instanceof CameraController){
                // Forced for camera control only; the other branches use whatever tolerance the
                // scene already has. A dX of 50 turns rotationX by 0.5.
                game.tolerance = 0.01f;
                CameraController controller = (CameraController)(game.farLetterSprite);
                float lX = controller.translateX;
                float lY = controller.translateY;
                float lZ = controller.translateZ;
                float rX = controller.rotationX + (game.tolerance * dX);
                float rY = controller.rotationY;
                float rZ = controller.rotationZ;
                // drawEnabled decides whether vertical scrolling drives the Z axis or the Y axis.
                if(game.drawEnabled){
                    rZ = controller.rotationZ +  (game.tolerance * dY);
                }else{
                    rY = controller.rotationY +  (game.tolerance * dY);
                }
                // Translation is passed through unchanged; only rotation moves.
                controller.setTarget(lX,lY,lZ,rX,rY,rZ);
            }else if(game.farLetterSprite instanceof WaterRenderer){
                if(game.drawEnabled){
                    game.farLetterSprite.setTranslation(game.farLetterSprite.getTranslateX() + (game.tolerance * dX),game.farLetterSprite.getTranslateY(),game.farLetterSprite.getTranslateZ() + (game.tolerance * dY));
                }else {
                    game.farLetterSprite.setTranslation(game.farLetterSprite.getTranslateX() + (game.tolerance * dX),game.farLetterSprite.getTranslateY() + (game.tolerance * dY), game.farLetterSprite.getTranslateZ());
                }
            }else{
                game.farLetterSprite.setTranslationX(game.farLetterSprite.getTranslateX() + (game.tolerance * dX));
                if(game.drawEnabled) {
                    game.farLetterSprite.setTranslationZ(game.farLetterSprite.getTranslateZ() + (game.tolerance * dY));
                }else{
                    game.farLetterSprite.setTranslationY(game.farLetterSprite.getTranslateY() + (game.tolerance * dY));
                }
            }
        }


    }

    public abstract void onKey(KeyEvent event);

    public abstract  void onExit();
}
