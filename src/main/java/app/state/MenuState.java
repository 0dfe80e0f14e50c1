/*
 * Main menu state: sets dmMenu, forwards every key to the scene, which does all key handling, and
 * routes touches to handleMenuTouch; exit does nothing.
 */
package app.state;

import android.util.Log;
import android.view.KeyEvent;

import app.board.GameData;
import app.game2.GameScene;

public class MenuState extends BaseState {

    public static final String TAG = MenuState.class.getName();

    public MenuState(GameScene game, GameData gameData) {
        super(game, gameData);

        game.setMode(DisplayMode.dmMenu);
    }

    @Override
    public void onKey(KeyEvent event){
        Log.d(TAG, "keyDown char : "+event.getUnicodeChar());

        game.onKey(event);

        switch(event.getKeyCode()){
            case KeyEvent.KEYCODE_DPAD_DOWN:

                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:

                break;
            case KeyEvent.KEYCODE_DPAD_UP:

                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:

                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:

                break;
            default:
                break;
        }
    }

    @Override
    public void onTouch(float x, float y) {
        // Same menu touch handler that GameOverState and OptionState use.
        game.handleMenuTouch(x, y);
    }

    @Override
    public void onExit() {

    }
}
