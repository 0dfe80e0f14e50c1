/*
 * Checks that touching the centre of each key on the AZERTY keyboard gives a KEY action carrying
 * that key's character, with the keys visited in order.
 */
package app.ui.keyboard;

import static org.junit.Assert.assertEquals;

import app.game2.ButtonRenderer;
import app.game2.GameOptions;
import app.render.control.ActionMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeyboardViewTest {

    @Test
    public void touchOnEachKeyGivesItsCharacter() {
        // The screen size matches the 1080 and 1920 used below to turn button coordinates into
        // pixels.
        GameOptions.screenWidth = 1080;
        GameOptions.screenHeight = 1920;
        KeyboardView keyboard = new KeyboardView(RuntimeEnvironment.getApplication(), new AzertyLayout());
        keyboard.setLeftKeysVisible(true);
        keyboard.setRightKeyVisible(true);

        StringBuilder typed = new StringBuilder();
        float ratio = 1080f / 1920f;
        for (KeyboardView.Key key : keyboard.keys) {
            ButtonRenderer.Button button = key.button;
            // Maps the button's horizontal centre from -1..1 to pixels: a centre of 0 gives (0 +
            // 1) / 2 * 1080 = 540.
            float x = ((button.left + button.right) / 2 + 1) / 2 * 1080;
            // Measures the vertical centre down from the top edge at 1/ratio and scales it to
            // pixels; with ratio 0.5625, a centre of 1/ratio gives y = 0.
            float y = (1 / ratio - (button.top + button.bottom) / 2) * ratio / 2 * 1920;
            ActionMap hit = keyboard.hitTest(x, y);
            assertEquals(ActionMap.Action.KEY, hit.action);
            typed.append(hit.bindings.get("KEY_CHARCODE"));
        }
        assertEquals("AZERTYUIOPQSDFGHJKLMWXCVBN< >", typed.toString());
    }
}
