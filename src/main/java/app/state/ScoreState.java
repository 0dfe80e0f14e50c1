/*
 * Score screen state: sets dmScore and forwards keys to the scene; unlike the menu-like states it
 * routes touches to game.handleTouch, the handler GameState uses. Exit does nothing.
 */
package app.state;

import android.util.Log;
import android.view.KeyEvent;

import app.board.GameData;
import app.game2.GameScene;

public class ScoreState extends BaseState {

    public static final String TAG = ScoreState.class.getName();

    public ScoreState(GameScene game, GameData gameData) {
        super(game, gameData);

        game.setMode(DisplayMode.dmScore);
    }

    @Override
    public void onKey(KeyEvent event){
        Log.d(TAG, "keyDown char : "+event.getUnicodeChar());

        game.onKey(event);


    }

    @Override
    public void onTouch(float x, float y) {
        game.handleTouch(x, y);
    }

    @Override
    public void onExit() {

    }
}
