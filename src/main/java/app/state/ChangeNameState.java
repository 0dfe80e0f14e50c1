/*
 * Screen state for changing the player name. Construction switches the scene to dmChangeName and
 * shows a quote; keys are forwarded to the scene, and a touch that pressNameKey, called with true,
 * reports as '>' sets state 3. Leaving hides the scoreboard.
 */
package app.state;

import android.util.Log;
import android.view.KeyEvent;

import app.board.GameData;
import app.game2.GameScene;

import java.util.Objects;

public class ChangeNameState extends BaseState {

    public static final String TAG = ChangeNameState.class.getName();

    public ChangeNameState(GameScene game, GameData gameData) {
        super(game, gameData);

        game.setMode(DisplayMode.dmChangeName);
        game.narrator.showRandomQuote(2);

        // Checked after setMode and the quote have already run.
        Objects.requireNonNull(gameData);

    }

    @Override
    public void onKey(KeyEvent event){
        Log.d(TAG, "keyDown char : "+event.getUnicodeChar());
        game.onKey(event);
    }

    @Override
    public void onTouch(float x, float y) {
        if ( game.pressNameKey(x,y,true) == '>') {
            Log.d(TAG , "change state to Menu");
            state = 3;
        }
    }

    @Override
    public void onExit() {
        game.scoreboard.setVisible(false);
    }

}
