/*
 * Game-over screen state: sets dmGameOver, forwards keys to the scene and routes touches to
 * handleMenuTouch; the state code stays at 1 here and exit does nothing.
 */
package app.state;

import android.util.Log;
import android.view.KeyEvent;

import app.board.GameData;
import app.game2.GameScene;

public class GameOverState extends BaseState {

    public static final String TAG = GameOverState.class.getName();

    public GameOverState(GameScene game, GameData gameData) {
        super(game, gameData);

        game.setMode(DisplayMode.dmGameOver);
    }

    @Override
    public void onKey(KeyEvent event){
        Log.d(TAG, "keyDown char : "+event.getUnicodeChar());

        game.onKey(event);
    }

    @Override
    public void onTouch(float x, float y) {
        game.handleMenuTouch(x, y);
    }

    @Override
    public void onExit() {
    }
}
