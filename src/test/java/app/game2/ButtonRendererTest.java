package app.game2;

import static org.junit.Assert.assertEquals;

import app.render.control.ActionMap.Action;
import app.state.DisplayMode;

import java.util.EnumSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ButtonRendererTest {

    static final int WIDTH = 1080, HEIGHT = 1920;

    /**
     * Screen point of a point of the portrait button space (x -1..1, y ±height/width).
     */
    static float[] touch(float glX, float glY) {
        float ratio = (float) WIDTH / HEIGHT;
        return new float[]{(glX + 1) / 2 * WIDTH, (1 / ratio - glY) * ratio / 2 * HEIGHT};
    }

    @Test
    public void touchOnEachGameButtonGivesItsAction() {
        ButtonRenderer renderer = new ButtonRenderer(RuntimeEnvironment.getApplication());
        renderer.addButtonGroup(1);
        renderer.addButtonGroup(2);
        // the game row is placed with the size stored by the previous layout, the menu's
        renderer.layoutButtons(null, DisplayMode.dmMenu, WIDTH, HEIGHT);
        renderer.layoutButtons(null, DisplayMode.dmGame, WIDTH, HEIGHT);

        Set<Action> actions = EnumSet.noneOf(Action.class);
        for (ButtonRenderer.Button button : renderer.buttons) {
            float[] point = touch((button.left + button.right) / 2, (button.top + button.bottom) / 2);
            assertEquals(button.action, renderer.hitTest(point[0], point[1]).action);
            actions.add(button.action);
        }
        assertEquals(EnumSet.of(Action.LEFT, Action.RIGHT, Action.SPEED, Action.MENU), actions);

        float[] empty = touch(0, 0);
        assertEquals(Action.NOP, renderer.hitTest(empty[0], empty[1]).action);
    }
}
