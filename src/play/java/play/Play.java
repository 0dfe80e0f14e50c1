package play;

import android.view.KeyEvent;

import app.board.CharGrid;
import app.game.letters.AnimatedText;
import app.game.letters.GridRunner;
import app.game.letters.LetterDropper;
import app.game2.GameScene;
import app.render.control.ActionMap;
import app.state.ChangeNameState;
import app.state.GameState;
import maya.org.lettris.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: runs the program under Robolectric with the stand-ins and plays the script named by
 * -Dplay.script (default src/play/example.txt), printing what the game shows after each line.
 * Lines: frames N | touch X Y | swipe DX DY | key CODE (as KEYCODE_A or A) | type WORD |
 * tap KEYS (the on-screen name keyboard's keys, '>' confirms) |
 * press ACTION (a game button) | drop [COLUMN] (the letter in play, moved there, sped down until it lands;
 * ignored once the game is over) |
 * menu ITEM (an R.id name) | wait (for the server and definition tasks) | # comment
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    Host host;
    int traffic;

    @Test
    public void play() throws Exception {
        List<String> script = Files.readAllLines(Paths.get(System.getProperty("play.script", "src/play/example.txt")));
        host = new Host();
        System.out.println("> splash: " + host.splash.quoteReader.lines.size() + " quotes, launched "
                + org.robolectric.Shadows.shadowOf(host.splash).peekNextStartedActivity().getComponent().getShortClassName());
        host.startGame().voicesReady();
        show("start");
        for (String line : script) {
            String[] w = line.trim().split("\\s+");
            switch (w[0]) {
                case "frames": host.frames(Integer.parseInt(w[1])); break;
                case "touch": host.touch(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "swipe": host.swipe(Float.parseFloat(w[1]), Float.parseFloat(w[2])); break;
                case "key": host.key(KeyEvent.keyCodeFromString(w[1].startsWith("KEYCODE_") ? w[1] : "KEYCODE_" + w[1])); break;
                case "type": for (char c : w[1].toUpperCase().toCharArray()) host.key(KeyEvent.keyCodeFromString("KEYCODE_" + c)); break;
                case "tap": for (char c : w[1].toUpperCase().toCharArray()) host.touchKey(c); break;
                case "press": host.press(ActionMap.Action.valueOf(w[1])); break;
                case "drop": if (drop(w.length > 1 ? Integer.parseInt(w[1]) : -1)) break; else continue;
                case "menu": host.menu(R.id.class.getField(w[1]).getInt(null)); break;
                case "wait": host.settle(); break;
                default: continue;
            }
            host.frames(1);
            show(line.trim());
        }
    }

    /** Moves the letter in play to the column (if one is given) with the LEFT and RIGHT buttons, then speeds it down. */
    boolean drop(int column) {
        LetterDropper letters = host.scene().letterSet;
        if (!(host.scene().state instanceof GameState)) return false;
        for (int i = 0; i < 50; i++) {
            GridRunner runner = letters.stuckLetter != null ? letters.stuckLetter : letters.falling;
            if (runner == null || column < 0 || runner.column == column) break;
            host.press(runner.column < column ? ActionMap.Action.RIGHT : ActionMap.Action.LEFT).frames(1);
        }
        host.press(ActionMap.Action.SPEED);
        String grid = grid();
        for (int i = 0; i < 300 && grid.equals(grid()) && host.scene().state instanceof GameState; i++) host.frames(1);
        return true;
    }

    String grid() {
        StringBuilder cells = new StringBuilder();
        for (char[] column : host.data().grid.cells) cells.append(column);
        return cells.toString();
    }

    void show(String step) {
        GameScene scene = host.scene();
        StringBuilder out = new StringBuilder("> " + step + "\n");
        out.append("  state ").append(scene.state.getClass().getSimpleName()).append(", mode ").append(scene.dialogMode)
                .append(", score ").append(scene.score);
        if (scene.letterSet != null) {
            out.append(", falling ").append(letter(scene.letterSet.stuckLetter)).append(", next ").append(letter(scene.letterSet.falling));
        }
        CharGrid grid = host.data().grid;
        if (grid != null && scene.dialogMode.ordinal() == 1) {
            for (int row = 0; row < grid.height; row++) {
                out.append("\n  |");
                for (int col = 0; col < grid.width; col++) out.append(grid.cells[col][row] == '\0' ? '.' : grid.cells[col][row]);
                out.append('|');
            }
        }
        if (scene.nameEntryActive || scene.state instanceof ChangeNameState) out.append("\n  name: ").append(scene.playerName);
        if (scene.wordPanel != null && !scene.wordPanel.scores.isEmpty()) {
            out.append("\n  words:");
            for (AnimatedText word : scene.wordPanel.scores) out.append(' ').append(word.text);
        }
        if (host.spoken() != null) out.append("\n  spoken: ").append(host.spoken());
        List<String> lines = host.server.traffic;
        for (; traffic < lines.size(); traffic++) out.append("\n  server: ").append(lines.get(traffic));
        System.out.println(out);
    }

    static String letter(GridRunner runner) {
        return runner == null ? "-" : String.valueOf(runner.letter);
    }
}
