/*
 * Plays whole flows through play.Host: the real activity, the renderer callbacks, simulated
 * touches, keys and menu items, and the stub game and definition servers. Each test gets a new
 * Host in freshProcess, after the static voice state is cleared. stop resets indexDefinitions and
 * shuts both servers down. The tests wait on background work in two ways: settle, which sleeps and
 * drains the main looper, and frames, which draws and advances the looper clock. They often loop a
 * bounded number of times until the stub server shows the expected request. GameOptions statics
 * are shared between the game and these tests.
 */
package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.Menu;

import app.board.GameData;
import app.board.challenge.Challenge;
import app.board.challenge.ChallengeList;
import app.game.bonus.BonusItem;
import app.game.bonus.LetterBonus;
import app.render.control.ActionMap;
import app.scores.WordEntry;
import app.speech.VoiceManager;
import app.state.ChangeNameState;
import app.state.GameState;
import app.state.MenuState;
import app.state.OptionKey;
import app.state.OptionState;
import app.state.SpeechMode;
import maya.org.lettris.R;

import com.google.gson.Gson;

import java.io.ObjectInputStream;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import play.Host;

/**
 * Jobs of the scene: definitions, options screen, online scores, activity menu, quotes and
 * challenges, each played through the activity, the renderer callbacks, touches and keys.
 */
@RunWith(RobolectricTestRunner.class)
public class SceneJobsTest {

    Host host;

    /** A fresh process: no voice engine yet. */
    @Before
    public void freshProcess() throws Exception {
        // These are static, so they are cleared before the Host is built. Otherwise the activity
        // could find a voice manager or voice list left by an earlier test.
        VoiceManager.instance = null;
        GameOptions.availableVoices = null;
        GameOptions.currentVoice = null;
        host = new Host();
    }

    @After
    public void stop() {
        // Reset because one test turns it on, and it is static.
        GameOptions.indexDefinitions = false;
        // Both stub servers are stopped, so the next test's Host starts its own.
        host.server.stop();
        host.definitions.stop();
    }

    /** Lays "me" on the bottom row and drops an r beside it, as a landing letter does. */
    void findMer(GameData data) {
        int bottom = data.grid.height - 1;
        data.grid.cells[0][bottom] = 'm';
        data.grid.cells[1][bottom] = 'e';
        // The first two cells are written directly. Only placeLetter goes through GameData's
        // landing path, which is what finds "mer".
        data.placeLetter(new Point(2, bottom), 'r');
    }

    @Test
    public void definitionOfFoundWordIsSpokenOfferedAndIndexed() throws Exception {
        // options of an earlier session: definitions always read; a voice chosen before the game
        app.render.GameOptions saved = new app.render.GameOptions(host.splash, "Arial");
        saved.readDefinition = SpeechMode.always;
        saved.saveOptions();
        // Makes the found definition also go to the stub server, which the test reads back below.
        GameOptions.indexDefinitions = true;
        // chooseVoice needs the voices from voicesReady and the options screen open. RESTART then
        // starts a game with the chosen voice.
        host.startGame().voicesReady().press(ActionMap.Action.OPTONS).frames(2).chooseVoice().press(ActionMap.Action.RESTART).frames(5);
        GameData data = host.data();
        findMer(data);
        // The first settle lets the definition task finish. The frames let the scene act on it,
        // and the second settle lets what that posted run.
        host.settle().frames(2).settle();
        String definition = "nom.Vaste étendue d'eau salée.exemple :La mer est calme ce matin..";
        // With readDefinition always, the word and its definition are spoken together, in
        // lowercase.
        assertEquals(("mer : " + definition).toLowerCase(), host.spoken());
        String indexed = host.server.definitions.get(0).getAsJsonObject().get("text").getAsString();
        // The indexed text is URL-encoded in the request, so it is decoded before comparing.
        assertEquals(definition, URLDecoder.decode(indexed, "UTF-8"));

        // In onDemand mode the definition is not spoken. It is offered as the newest bonus, with
        // the word as subtitle and the definition as title.
        data.settings.readDefinition = SpeechMode.onDemand;
        findMer(data);
        host.settle().frames(2);
        BonusItem bonus = host.scene().powerUps.bonuses.get(host.scene().powerUps.bonuses.size() - 1);
        assertEquals("mer", ((LetterBonus) bonus).subtitle);
        assertEquals(definition, ((LetterBonus) bonus).title);
    }

    @Test
    public void optionsScreenChangesAppliesAndSavesEachOption() throws Exception {
        host.startGame().voicesReady().press(ActionMap.Action.OPTONS).frames(2);
        assertTrue(host.scene().state instanceof OptionState);
        app.render.GameOptions options = host.data().settings;
        Object[] before = values(options);
        // Options are walked in OptionKey order. RIGHT changes option i, and LETTER_DOWN moves to
        // the next one. Each change must differ from the start value and already be saved, as
        // GameOptions.load shows.
        for (int i = 0; i < 10; i++) {
            host.press(ActionMap.Action.RIGHT).frames(1);
            Object[] now = values(options);
            assertNotEquals(OptionKey.values()[i].name(), before[i], now[i]);
            assertEquals(OptionKey.values()[i].name(), now[i], values(app.render.GameOptions.load(host.activity))[i]);
            if (OptionKey.values()[i] == OptionKey.moUseVoice) {
                // Changing the voice option speaks a sample sentence in the new voice.
                assertEquals("cette voix est nettement mieux !", host.spoken());
            }
            host.press(ActionMap.Action.LETTER_DOWN).frames(1);
        }
        // The grid size change was applied to the scene's grid, not only stored.
        assertEquals(9, host.scene().grid.gridSize);

        // a voice applied while the options still hold "none" is the one the engine takes
        VoiceManager voices = host.scene().voiceManager;
        // currentVoice is set to the first voice while the saved option is left as it is. The
        // engine must still end up on the voice passed to applyVoice.
        GameOptions.currentVoice = GameOptions.availableVoices.get(0);
        voices.applyVoice(GameOptions.availableVoices.get(2));
        assertEquals(voices.voices.get(GameOptions.availableVoices.get(2).index), shadowOf(VoiceManager.tts).getCurrentVoice());
    }

    /**
     * The order must match the first ten OptionKey constants, because the options test pairs index
     * i with OptionKey.values()[i].
     */
    static Object[] values(app.render.GameOptions o) {
        return new Object[]{o.gridSize, o.speed, o.minWordSize, o.letterOrigin, o.displayFps, o.useReflections,
                o.decorType, o.readDefinition, o.voiceIndex, o.useMusic};
    }

    @Test
    public void onlineLoginScoresAccountAndSubmission() throws Exception {
        // The stub server starts with one score, so the first fetch has something to show.
        host.server.scores.add(new Gson().toJsonTree(new WordEntry(7L, "remy", 900, 4, 8)));
        // a player whose name is known: the score goes to the server at the game over
        app.render.GameOptions saved = new app.render.GameOptions(host.splash, "Arial");
        // A known player name is needed for the score to be sent at the game over.
        saved.playerName = "lea";
        saved.saveOptions();
        host.startGame();
        // Up to twenty settles, until the fetched scores appear.
        for (int i = 0; i < 20 && host.data().scoreList.getCurrentWords().isEmpty(); i++) host.settle();
        String traffic = host.server.traffic.toString();
        assertTrue(traffic, traffic.contains("GET /scores") && traffic.contains("POST /login"));
        assertEquals("remy", host.data().scoreList.getCurrentWords().get(0).text);

        // a game that ends on a full column with a score
        host.press(ActionMap.Action.START).frames(2);
        GameData data = host.data();
        data.score = 300;
        for (int row = 0; row < data.grid.height; row++) {
            // Column 0 is filled to the top, so placing another letter in it at row 0 ends the
            // game, with the score of 300 set just before.
            data.grid.cells[0][row] = 'x';
        }
        data.placeLetter(new Point(0, 0), 'x');
        host.frames(3);
        // Waits until the stub server holds the new score next to the seeded one.
        for (int i = 0; i < 20 && host.server.scores.size() < 2; i++) host.settle();
        // The first submission also creates an account, exactly one.
        assertTrue(host.server.traffic.toString(), host.server.traffic.toString().contains("POST /useraccounts"));
        assertEquals(1, host.server.accounts.size());
        assertEquals(2, host.server.scores.size());
        assertEquals(300, host.server.scores.get(1).getAsJsonObject().get("score").getAsInt());
        assertEquals("lea", host.server.scores.get(1).getAsJsonObject().get("text").getAsString());

        // renamed on the change-name screen: the next score is sent once, under the new name
        host.menu(R.id.menu).frames(2).press(ActionMap.Action.OPTONS).frames(2).press(ActionMap.Action.CHANGE_NAME).frames(2);
        // Taps the O key, then the confirm key, which makes the name "leaO" before the next game
        // starts.
        host.touchKey('O').touchKey('>').frames(2).press(ActionMap.Action.START).frames(2);
        data.score = 200;
        java.util.Arrays.fill(data.grid.cells[0], 'x');
        data.placeLetter(new Point(0, 0), 'x');
        host.frames(3);
        // Waits for the score request carrying the new name. The JSON fragment 'leaO","source'
        // marks it.
        for (int i = 0; i < 20 && !host.server.traffic.toString().contains("leaO\",\"source"); i++) host.settle();
        // One more settle, so that any second copy of the request would arrive before the count
        // below.
        host.settle();
        // Three scores means the new score was sent once, under the new name.
        assertEquals(host.server.traffic.toString(), 3, host.server.scores.size());
        assertEquals("leaO", host.server.scores.get(2).getAsJsonObject().get("text").getAsString());
    }

    @Test
    public void activityMenuSwitchesStatesSelectsNodesAndSwipesMoveThem() throws Exception {
        host.startGame();
        GameScene scene = host.scene();
        // the menu shows the mini menu's items and the screen's own
        Menu menu = new RoboMenu(host.activity);
        host.activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.moveGround));
        assertNotNull(menu.findItem(R.id.options));
        host.menu(R.id.options).frames(1);
        assertTrue(scene.state instanceof OptionState);
        host.menu(R.id.menu).frames(1);
        assertTrue(scene.state instanceof MenuState);
        // Two frames after replay, the game state is in place.
        host.menu(R.id.replay).frames(2);
        assertTrue(scene.state instanceof GameState);

        // Each of these items selects a node as debugNode, which swipes then move.
        host.menu(R.id.moveCamera);
        assertSame(scene.camera, scene.debugNode);
        host.menu(R.id.moveGround);
        assertSame(scene.skybox, scene.debugNode);
        host.menu(R.id.moveButtons);
        assertSame(scene.keyboard, scene.debugNode);
        float x = scene.keyboard.getTranslateX();
        host.swipe(200, 0).frames(1);
        // A 200 pixel horizontal swipe moves the keyboard by 200 x rotationStep. Only the size of
        // the move is checked, not its direction.
        assertEquals(200 * scene.rotationStep, Math.abs(scene.keyboard.getTranslateX() - x), 1e-4);
        // Choosing the selected node's item again clears the selection.
        host.menu(R.id.moveButtons);
        assertNull(scene.debugNode);

        // drawDebugInfos switches the debug display on and also selects the camera. Choosing it
        // again switches the display off.
        host.menu(R.id.drawDebugInfos).frames(1);
        assertTrue(scene.debugInfoShown);
        assertSame(scene.camera, scene.debugNode);
        host.menu(R.id.drawDebugInfos).frames(1);
        assertFalse(scene.debugInfoShown);
    }

    @Test
    public void nameScreensSpeakAQuoteAndChallengesHoldRareLetterWords() throws Exception {
        // A voice is chosen first, so that the change-name screen has a voice to speak its quote
        // with.
        host.startGame().voicesReady().press(ActionMap.Action.OPTONS).frames(2).chooseVoice().press(ActionMap.Action.CHANGE_NAME).frames(2);
        assertTrue(host.scene().state instanceof ChangeNameState);
        assertTrue(host.spoken(), host.spoken().contains("l’homme"));

        // the challenges built at start, as saved
        ChallengeList saved = (ChallengeList) new ObjectInputStream(host.activity.openFileInput(ChallengeList.getFileName())).readObject();
        Challenge challenge = null;
        for (Challenge c : saved.challengeList) {
            if (c.level == 4 && c.letter == 'z') challenge = c;
        }
        // The level 4 'z' challenge holds words, each four letters long and each containing a z.
        assertFalse(challenge.words.isEmpty());
        for (String word : challenge.words) {
            assertEquals(4, word.length());
            assertTrue(word, word.contains("z"));
        }
    }
}
