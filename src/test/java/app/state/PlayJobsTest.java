package app.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.view.KeyEvent;

import app.board.CharGrid;
import app.board.GameData;
import app.game.bonus.BonusItem;
import app.game.bonus.BonusManager.BonusType;
import app.game.letters.GridRunner;
import app.game.letters.LetterDropper;
import app.game.letters.LetterSprite.LetterType;
import app.game2.GameOptions;
import app.game2.GameScene;
import app.render.control.ActionMap.Action;
import app.scores.ScoreList;
import app.scores.WordEntry;
import app.speech.VoiceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import play.Host;

/** Jobs 4, 5, 6 and 9 of the guide: play, word finding and scoring, bonuses, game over and high scores. */
@RunWith(RobolectricTestRunner.class)
public class PlayJobsTest {
    Host host;

    /** A fresh process: no voice engine yet. */
    @Before
    public void freshProcess() {
        VoiceManager.instance = null;
        GameOptions.availableVoices = null;
        GameOptions.currentVoice = null;
    }

    @After
    public void stop() {
        GameOptions.bonusIntervalMs = 20000L;
        host.server.stop();
        host.definitions.stop();
    }

    Host startGame() throws Exception {
        return host = new Host().startGame().press(Action.START).frames(2);
    }

    GridRunner inPlay() {
        LetterDropper letters = host.scene().letterSet;
        return letters.stuckLetter != null ? letters.stuckLetter : letters.falling;
    }

    /** Moves the letter in play to the column with the buttons, speeds it down and waits until it lands. */
    void drop(int column) {
        GridRunner letter = inPlay();
        for (int i = 0; i < 20 && letter.column != column; i++) host.press(letter.column < column ? Action.RIGHT : Action.LEFT);
        assertEquals(column, letter.column);
        host.press(Action.SPEED);
        for (int i = 0; i < 200 && inPlay() == letter; i++) host.frames(1);
    }

    /** Lays the word but its last letter on the bottom row, then places that letter as a landing letter does. */
    void form(String word) throws Exception {
        GameData data = host.data();
        int bottom = data.grid.height - 1;
        for (int i = 0; i < word.length() - 1; i++) data.grid.cells[i][bottom] = word.charAt(i);
        data.placeLetter(new Point(word.length() - 1, bottom), word.charAt(word.length() - 1));
        host.settle().frames(2);
    }

    /** Fills the column of the letter in play and lets the letter land on it. */
    void fillColumn() {
        GridRunner letter = inPlay();
        java.util.Arrays.fill(host.data().grid.cells[letter.column], 'x');
        BaseState game = host.scene().state;
        for (int i = 0; i < 300 && host.scene().state == game; i++) host.frames(1);
    }

    /** Moves a letter across a letter on the bottom row to the far side, then drops the next one on that letter. */
    void dropAcrossAndOnALetter() {
        CharGrid grid = host.data().grid;
        int bottom = grid.height - 1, from = inPlay().column, to = from < grid.width / 2 ? grid.width - 1 : 0;
        grid.cells[(from + to) / 2][bottom] = 'x';
        char letter = inPlay().letter;
        drop(to);
        assertEquals(letter, grid.cells[to][bottom]);
        letter = inPlay().letter;
        drop((from + to) / 2);
        assertEquals(letter, grid.cells[(from + to) / 2][bottom - 1]);
        grid.clear();
    }

    BonusItem bonus(BonusType type) {
        for (BonusItem item : host.scene().powerUps.bonuses) if (item.type == type) return item;
        return null;
    }

    @Test
    public void lettersOfDictionaryWordsFallMoveAndAFullColumnEndsTheGame() throws Exception {
        startGame();
        GameData data = host.data();
        String word = data.words.get(data.wordListIndex);
        assertEquals(1, data.wordBase.containsWord(word.length(), word));
        // one column towards the middle and back, with the buttons, then with swipes
        int column = inPlay().column, step = column < data.grid.width / 2 ? 1 : -1;
        host.press(step > 0 ? Action.RIGHT : Action.LEFT);
        assertEquals(column + step, inPlay().column);
        host.press(step > 0 ? Action.LEFT : Action.RIGHT);
        assertEquals(column, inPlay().column);
        host.swipe(200 * step, 0);
        assertEquals(column + step, inPlay().column);
        host.swipe(-200 * step, 0);
        assertEquals(column, inPlay().column);

        // the word's letters are dealt from its last one (the first of a game comes twice); each
        // lands where it was moved
        StringBuilder dealt = new StringBuilder();
        int bottom = data.grid.height - 1;
        for (int i = 0; i <= word.length(); i++) {
            char letter = inPlay().letter;
            drop(i * 2);
            assertEquals(letter, data.grid.cells[i * 2][bottom]);
            dealt.insert(0, letter);
            data.grid.clear();
        }
        assertTrue(dealt.toString(), dealt.toString().startsWith(word.toUpperCase()));

        dropAcrossAndOnALetter();

        // inside the grid, a letter beside a taken cell of column 0 stays in column 1
        GridRunner letter = inPlay();
        for (int i = 0; i < 20 && letter.column != 1; i++) host.press(letter.column < 1 ? Action.RIGHT : Action.LEFT);
        java.util.Arrays.fill(data.grid.cells[0], 'x');
        for (int i = 0; i < 300 && letter.getRow() < 0; i++) host.frames(1);
        host.press(Action.LEFT);
        assertEquals(1, letter.column);
        data.grid.clear();

        // after an option change (grid size 9) too
        host.voicesReady().press(Action.MENU).frames(2).press(Action.OPTONS).frames(2).press(Action.RIGHT).frames(1);
        host.press(Action.RESTART).frames(2);
        assertEquals(9, data.grid.width);
        dropAcrossAndOnALetter();

        fillColumn();
        assertTrue(host.scene().state instanceof GameOverState);

        // the last word of the stock dealt to its end
        data.words.clear();
        data.words.add("mer");
        data.wordListIndex = 0;
        data.wordCharIndex = 2;
        for (int i = 0; i < 3; i++) data.advanceLetter();
        assertTrue(data.words.isEmpty());
    }

    @Test
    public void wordsInARowAndInAColumnAreFoundScoredRemovedAndListed() throws Exception {
        startGame();
        GameData data = host.data();
        CharGrid grid = data.grid;
        int bottom = grid.height - 1;
        grid.cells[0][bottom - 1] = 'z';
        form("mer");
        assertEquals(2 + 1 + 1 + 10 * 3 * 3, data.score);
        assertEquals(data.score, host.scene().score);
        assertEquals('z', grid.cells[0][bottom]);
        assertEquals(0, grid.cells[0][bottom - 1]);
        assertEquals(0, grid.cells[1][bottom]);
        assertEquals(0, grid.cells[2][bottom]);
        assertEquals("MER", host.scene().wordPanel.scores.get(0).text);

        // read top down in a column: the word scores its length alone
        grid.cells[5][bottom] = 'l';
        grid.cells[5][bottom - 1] = 'e';
        data.placeLetter(new Point(5, 0), 's');
        host.settle().frames(2);
        assertEquals(94 + 10 * 3 * 3, data.score);
        assertEquals(0, grid.cells[5][bottom]);
        assertEquals("SEL", host.scene().wordPanel.scores.get(0).text);
        assertEquals("MER", host.scene().wordPanel.scores.get(1).text);
    }

    @Test
    public void bonusesActOnTheLetterInPlayAndTheNextWord() throws Exception {
        // a voice chosen on the options screen before the game
        host = new Host().startGame().voicesReady().press(Action.OPTONS).frames(2).chooseVoice().press(Action.RESTART).frames(2);
        GameScene scene = host.scene();
        GameData data = host.data();
        int bottom = data.grid.height - 1;

        // joker: the letter in play takes the letter typed
        host.touch(bonus(BonusType.joker).layout);
        assertTrue(scene.nameEntryActive);
        assertEquals(2, bonus(BonusType.joker).count);
        host.key(KeyEvent.KEYCODE_Q);
        assertEquals('Q', inPlay().letter);
        assertEquals(LetterType.letter, inPlay().type);
        assertFalse(scene.nameEntryActive);

        // definition: offered in the sixth place of the full panel, spoken when touched there
        data.settings.readDefinition = SpeechMode.onDemand;
        form("mer");
        host.settle().frames(2);
        assertEquals(5, scene.powerUps.bonuses.indexOf(bonus(BonusType.definition)));
        host.touch(bonus(BonusType.definition).layout).frames(2);
        assertTrue(host.spoken(), host.spoken().startsWith("mer : nom.vaste étendue d'eau salée."));
        assertEquals(null, bonus(BonusType.definition));

        // next word of 4 letters: a word of 3 is left in the grid, one of 4 is found
        host.touch(bonus(BonusType.newtWord4length).layout);
        assertEquals(null, bonus(BonusType.newtWord4length));
        int score = data.score;
        form("mot");
        assertEquals(score, data.score);
        data.placeLetter(new Point(3, bottom), 's');
        host.settle().frames(2);
        assertEquals("MOTS", scene.wordPanel.scores.get(0).text);
        assertEquals(-1, data.lengthLimit);

        // rockets, each landing where it falls: a line rocket clears the bottom row, a letter rocket
        // the bottom letter of its column, a column rocket the whole column
        data.grid.clear();
        int column = inPlay().column, next = (column + 1) % data.grid.width;
        data.grid.cells[column][bottom] = 'a';
        data.grid.cells[column][bottom - 1] = 'b';
        data.grid.cells[next][bottom] = 'c';
        host.touch(bonus(BonusType.rocketLine).layout);
        assertEquals(LetterType.linebreaker, inPlay().type);
        drop(column);
        assertEquals('b', data.grid.cells[column][bottom]);
        assertEquals(0, data.grid.cells[next][bottom]);
        for (BonusType rocket : new BonusType[]{BonusType.rocketLetter, BonusType.rocketColumn}) {
            column = inPlay().column;
            data.grid.cells[column][bottom] = 'd';
            data.grid.cells[column][bottom - 1] = 'e';
            host.touch(bonus(rocket).layout);
            drop(column);
            assertEquals(rocket == BonusType.rocketLetter ? 'e' : 0, data.grid.cells[column][bottom]);
            assertEquals(0, data.grid.cells[column][bottom - 1]);
        }

        // timed bonuses come while playing
        scene.powerUps.clearBonuses();
        GameOptions.bonusIntervalMs = 100;
        host.frames(10);
        assertEquals(1, scene.powerUps.bonuses.size());
        // also with the reflections off
        data.settings.useReflections = false;
        scene.powerUps.clearBonuses();
        host.settle().frames(2);
        assertFalse(scene.powerUps.bonuses.isEmpty());
    }

    @Test
    public void gameOverWithAHighScoreTakesTheNameSavesTheScoresAndShowsThem() throws Exception {
        startGame();
        GameData data = host.data();
        data.scoreList.getCurrentWords().add(new WordEntry(1L, "low", 10, 1, 8));
        form("mer");
        fillColumn();
        assertTrue(host.scene().state instanceof EnterNameState);

        host.settle();
        assertEquals(host.server.traffic.toString(), 0, host.server.scores.size());
        host.key(KeyEvent.KEYCODE_Z).key(KeyEvent.KEYCODE_O).touchKey('E').touchKey('>').frames(2);
        assertTrue(host.scene().state instanceof MenuState);
        ScoreList saved;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
                new File(RuntimeEnvironment.getApplication().getFilesDir(), "scores.ser")))) {
            saved = (ScoreList) in.readObject();
        }
        WordEntry entry = saved.getCurrentWords().get(0);
        assertEquals(94, entry.score);
        assertTrue(entry.text, entry.text.toLowerCase().startsWith("zoe"));
        assertEquals("low", saved.getCurrentWords().get(1).text);
        assertEquals(10, saved.getCurrentWords().get(1).score);

        // with a name known, the next high score goes straight to the scores screen
        host.press(Action.START).frames(2);
        form("mer");
        fillColumn();
        assertTrue(host.scene().state instanceof ScoreState);
        assertEquals(3, host.scene().scoreboard.scoreList.getWordCount());
        // the server has each high score under the typed name, none without a name
        host.settle();
        assertEquals(2, host.server.scores.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(94, host.server.scores.get(i).getAsJsonObject().get("score").getAsInt());
            assertEquals("zoE", host.server.scores.get(i).getAsJsonObject().get("text").getAsString());
        }
    }
}
