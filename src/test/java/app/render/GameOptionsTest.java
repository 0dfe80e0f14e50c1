/*
 * Checks that game options survive a save and a load: with nothing saved yet, load returns null;
 * then a fresh options object is changed, saved and read back with the same values.
 */
package app.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import app.state.SpeedMode;
import app.state.WordListMode;
import common.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameOptionsTest {

    @Test
    public void savedOptionsLoadBackWithTheirChanges() {
        Context context = RuntimeEnvironment.getApplication();
        // off the device the fonts are taken from the app's own assets
        AppUtils.fontDirectory = "src/main/assets";
        // This runs before any save in the test, so null here is the result when no options file
        // exists yet.
        assertNull(GameOptions.load(context));

        GameOptions options = new GameOptions(context, "Arial");
        options.gridSize = 10;
        options.playerName = "zoé";
        options.letterOrigin = WordListMode.lomFullDictionnary;
        options.speed = SpeedMode.smFast;
        // applySpeed is called after the speed is set, so the grid state is saved with the fast
        // speed's limit of 8 that the load check expects.
        options.applySpeed();
        options.useMusic = false;
        assertEquals(true, options.saveOptions());

        GameOptions loaded = GameOptions.load(context);
        assertEquals(10, loaded.gridSize);
        assertEquals("zoé", loaded.playerName);
        assertEquals(WordListMode.lomFullDictionnary, loaded.letterOrigin);
        assertEquals(SpeedMode.smFast, loaded.speed);
        // the speed is applied once, not again on each load
        assertEquals(8, loaded.gridState.maxSpeed);
        // loading also applies the music choice
        assertEquals(false, app.game2.GameOptions.soundEnabled);
        // soundEnabled is static and outlives this test, so it is put back to true for the tests
        // that run after it.
        app.game2.GameOptions.soundEnabled = true;
    }
}
