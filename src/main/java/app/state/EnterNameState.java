/*
 * Screen state for typing a new player's name after a high score. It sets dmEnterName, shows a
 * quote and forwards keys to the scene. A touch that pressNameKey, called with false, reports as
 * '>' sets state 3 and then persists the scores, so they are written once the name is confirmed.
 * Leaving hides the scoreboard.
 */
package app.state;

import android.util.Log;
import android.view.KeyEvent;

import app.board.GameData;
import app.game2.GameScene;

import java.util.Objects;

public class EnterNameState extends BaseState {

    public static final String TAG = EnterNameState.class.getName();

    public EnterNameState(GameScene game, GameData gameData) {
        super(game, gameData);

        game.setMode(DisplayMode.dmEnterName);
        game.narrator.showRandomQuote(2);

        Objects.requireNonNull(gameData);

    }

    @Override
    public void onKey(KeyEvent event){
         Log.d(TAG, "keyDown char : "+event.getUnicodeChar());
        game.onKey(event);
    }

    @Override
    public void onTouch(float x, float y) {
        if ( game.pressNameKey(x,y,false) == '>') {
            Log.d(TAG , "change state to Menu");
            state = 3;
            gameData.persistScores();
        }
    }

    @Override
    public void onExit() {
        game.scoreboard.setVisible(false);
    }
}
