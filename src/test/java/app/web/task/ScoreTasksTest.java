/*
 * Runs the score and login web tasks against a local GameServer that is started before each test
 * and stopped after it. One test posts a score and reads it back from the score list. The other
 * checks that a login carries an accented username and password in its JSON body.
 */
package app.web.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.game2.GameOptions;
import app.scores.WordEntry;
import app.speech.callback.ItemListener;
import app.speech.callback.Marker;
import app.speech.callback.MessageListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import server.GameServer;

@RunWith(RobolectricTestRunner.class)
public class ScoreTasksTest {

    GameServer server;

    @Before
    public void startServer() throws Exception {
        // The server gets the app's own token, and the API base URL is then pointed at it, so
        // every task below talks to this server.
        server = new GameServer(GameOptions.AUTH_TOKEN);
        GameOptions.apiUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void postedScoreComesBackInTheList() throws Exception {
        WordEntry entry = new WordEntry(-1L, "zoé", 420, 5, 8);
        // get() blocks until the task has finished, so its reply can be checked straight away.
        String reply = new ScoreSubmitTask(null, entry, new Marker() {
        }).execute(GameOptions.apiUrl + "/scores").get();
        assertEquals("OK", reply);

        final List<WordEntry> received = new ArrayList<>();
        new ScoreListTask(null, new ItemListener() {
            @Override
            public <T> void onItems(List<T> items) {
                received.addAll((List<WordEntry>) items);
            }

            @Override
            public void onMessage(String result) {
            }
        }).execute(GameOptions.apiUrl + "/scores").get();
        // The server is new for each test, so the one posted entry is the only one that comes
        // back.
        assertEquals(1, received.size());
        assertEquals("zoé", received.get(0).text);
        assertEquals(420, received.get(0).score);
        assertEquals(8, received.get(0).length);
    }

    @Test
    public void loginSendsAccentedCredentials() throws Exception {
        new LoginTask(null, "zoé", "été", new MessageListener() {
            @Override
            public void onText(String result) {
            }
        }).execute(GameOptions.apiUrl + "/login").get();
        // The login is the only request made in this test, so it is the first recorded entry in
        // the traffic.
        String login = server.traffic.get(0);
        assertTrue(login, login.contains("\"username\":\"zoé\",\"password\":\"été\""));
    }
}
