/*
 * Running-game state. The constructor resets grid, scores and the missed flag, points the score
 * list at the current grid size and registers itself as game.gameState. Each onDraw updates the
 * letter set under the scene's lock; once missed is set it ranks the finished score, keeping it
 * only among the top nine, and sets code 5, 7 or 6 as logged beside each. Horizontal swipes move
 * the stuck or falling letter, and a strong downward swipe finishes its animation.
 */
package app.state;

import android.util.Log;
import android.view.KeyEvent;

import app.board.GameData;
import app.board.ScoreComparator;
import app.game2.GameOptions;
import app.game2.GameScene;
import app.scores.ScoreList;
import app.scores.WordEntry;

import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

public class GameState extends BaseState {

    public static final String TAG = GameState.class.getName();

    public GameState(GameScene game, GameData gameData) {
        super(game, gameData);

        // Without data the reset is skipped, but setMode and the gameState registration still run.
        if(gameData != null) {
            gameData.grid.clear();
            gameData.score = 0;
            game.score = 0;
            gameData.missed = false;
            gameData.scoreList.setCurrentIndex(game.grid.gridSize);
            Log.d(TAG, "gamedata cleared" );
        }
        game.setMode(DisplayMode.dmGame);
        game.gameState = this;
    }
    @Override
    public void onDraw(GL10 unused, float[] mViewMatrix, float[] mProjectionMatrix,
                          int mMVPMatrixHandle, float[] mMVPMatrix) {
        // Holding the scene's monitor keeps the letter update apart from other code that locks
        // game.
        synchronized (game) {
            game.letterSet.update(game.nameEntryActive);
        }
        GameData g = gameData;
        if (g.missed) {
            int nbWords = game.wordPanel.scoreCount();
            int gridWidth = game.grid.gridSize;
            int index = -1;
            // A zero score never enters the list, so index stays -1 and the state becomes 6.
            if (g.score != 0) {
                // The list is created and persisted on first use, before the entry is added.
                if (g.scoreList == null) {
                    g.scoreList = g.createScores();
                    g.persistScores();
                }
                Log.d(GameData.TAG, "stocking score with playerId = " + -1L + " playername = " + g.accountName);
                // The player id is the hash code of the account name.
                WordEntry entry = new WordEntry((long) g.accountName.hashCode(), g.accountName, g.score, nbWords, gridWidth);
                g.scoreList.getCurrentWords().add(entry);
                g.scoreEntry = entry;
                Collections.sort(g.scoreList.getCurrentWords(), new ScoreComparator(g));
                ScoreList scores = g.gameView.highScores = g.scoreList;
                index = scores.getCurrentWords().indexOf(g.scoreEntry);
                // only the best ranks are kept
                if (index <= 8) {
                    g.persistScores();
                } else {
                    g.scoreList.getCurrentWords().remove(index);
                    index = -1;
                }
            }
            if (index != -1) {
                // The rank is published so the score screen can mark that row.
                GameOptions.highScoreRow = index;
                // An empty or missing player name leads to name entry, code 5.
                if (g.settings.playerName == null || g.settings.playerName.isEmpty()) {
                    state = 5;
                    Log.d(TAG, "TStateChange,scEnterName");
                } else {
                    // a known player's score goes to the server now, a new player's once the
                    // typed name is confirmed (pressNameKey)
                    g.saveScore();
                    state = 7;
                    Log.d(TAG, "TStateChange,scViewScore");
                }
            } else {
                state = 6;
                Log.d(TAG, "TStateChange,scGameOver");
            }
        }
    }

    @Override
    public void onScroll(float dX,float dY){
        // Floats are passed by value, so the axis zeroing in BaseState.onScroll leaves dX and dY
        // unchanged for the tests below.
        super.onScroll(dX,dY);
        if(Math.abs(dX) > 30){
            // Inside the magnitude test this is true only for dX below -30, which moves forward;
            // dX above 30 moves backward. A stuck letter takes priority over the falling one.
            if(dX < 30.f){
                if(game.letterSet.stuckLetter == null && game.letterSet.falling != null){
                    game.letterSet.falling.moveForward();
                }else if( game.letterSet.stuckLetter != null){
                    game.letterSet.stuckLetter.moveForward();
                }
            }else{
                if(game.letterSet.stuckLetter == null && game.letterSet.falling != null){
                    game.letterSet.falling.moveBackward();
                }else if( game.letterSet.stuckLetter != null){
                    game.letterSet.stuckLetter.moveBackward();
                }

            }
        }
        // Finishing needs a mostly vertical swipe with dY above 30.
        if((Math.abs(dY) > Math.abs(dX)) && dY > 30){
            game.letterSet.finishAnimation();
        }
    }


    @Override
    public void onKey(KeyEvent event){
        // Only letter keys reach the scene during play.
        if(Character.isLetter(event.getUnicodeChar())) {
            game.onKey(event);
        }
    }

    @Override
    public void onExit() {

    }

    @Override
    public void onTouch(float x, float y) {
        game.handleTouch(x,y);
    }
}
