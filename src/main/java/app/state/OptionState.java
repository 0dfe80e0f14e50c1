/*
 * Options screen state: sets dmOption, forwards keys to the scene and touches to handleMenuTouch.
 * onScroll is overridden empty, so BaseState's scroll handling, including debug-node movement,
 * never runs on this screen.
 */
package app.state;

import android.util.Log;
import android.view.KeyEvent;

import app.board.GameData;
import app.game2.GameScene;

public class OptionState extends BaseState {

    public static final String TAG = OptionState.class.getName();

    public OptionState(GameScene game, GameData gameData) {
        super(game, gameData);

        game.setMode(DisplayMode.dmOption);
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
    public void onScroll(float dX, float dY) {
        // nothing
    }

    @Override
    public void onExit() {
    }
}
