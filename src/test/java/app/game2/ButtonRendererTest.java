/*
 * Checks that ButtonRenderer.hitTest returns the action of the button under a screen point, in
 * portrait, in landscape and after turning back. Each test lays the buttons out for a surface
 * size, then turns button-space centres into screen pixels with touch(). The expected action is
 * found there. One test also covers a bonus button in BonusButtonManager.
 */
package app.game2;

import static org.junit.Assert.assertEquals;

import app.game.bonus.BonusItem;
import app.game.bonus.BonusManager.BonusType;
import app.render.control.ActionMap.Action;
import app.state.DisplayMode;

import java.util.Collections;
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
     * Screen point of a point of the button space of a width x height surface (the shorter side
     * spans -1..1, the longer one ±longer/shorter).
     */
    static float[] touch(float glX, float glY, int width, int height) {
        float halfX = Math.max(1f, (float) width / height), halfY = Math.max(1f, (float) height / width);
        return new float[]{(glX / halfX + 1) / 2 * width, (1 - glY / halfY) / 2 * height};
    }

    static float[] touch(float glX, float glY) {
        return touch(glX, glY, WIDTH, HEIGHT);
    }

    @Test
    public void touchOnEachGameButtonGivesItsAction() {
        ButtonRenderer renderer = new ButtonRenderer(RuntimeEnvironment.getApplication());
        renderer.addButtonGroup(1);
        renderer.addButtonGroup(2);
        // The menu layout is done first, then the game one, in the order a game starting from the
        // menu would use.
        renderer.layoutButtons(null, DisplayMode.dmMenu, WIDTH, HEIGHT);
        renderer.layoutButtons(null, DisplayMode.dmGame, WIDTH, HEIGHT);

        Set<Action> actions = EnumSet.noneOf(Action.class);
        for (ButtonRenderer.Button button : renderer.buttons) {
            float[] point = touch((button.left + button.right) / 2, (button.top + button.bottom) / 2);
            assertEquals(button.action, renderer.hitTest(point[0], point[1]).action);
            actions.add(button.action);
        }
        // The game layout holds exactly these four actions.
        assertEquals(EnumSet.of(Action.LEFT, Action.RIGHT, Action.SPEED, Action.MENU), actions);

        // The screen centre, (540, 960), is covered by no button and gives NOP.
        float[] empty = touch(0, 0);
        assertEquals(Action.NOP, renderer.hitTest(empty[0], empty[1]).action);
    }

    @Test
    public void touchOnTheRightOfALandscapeScreenAndAfterTurningBack() {
        ButtonRenderer renderer = new ButtonRenderer(RuntimeEnvironment.getApplication());
        // The sizes are swapped here, so the surface is 1920 x 1080 (landscape).
        renderer.layoutButtons(null, DisplayMode.dmGame, HEIGHT, WIDTH);
        // the game row; MENU's height follows GameOptions.aspectRatio, which the renderer sets
        for (ButtonRenderer.Button button : renderer.buttons) {
            if (button.action != Action.MENU) {
                float[] point = touch((button.left + button.right) / 2, (button.top + button.bottom) / 2, HEIGHT, WIDTH);
                assertEquals(button.action, renderer.hitTest(point[0], point[1]).action);
            }
        }
        // a bonus at the panel's place, as BonusManager lays out the joker
        BonusButtonManager bonuses = new BonusButtonManager(RuntimeEnvironment.getApplication(), null);
        ButtonRenderer.Button joker = bonuses.createButton(Action.JOKER, 4, 1, 0, 0.5f, 0.75f, 1f, 0.25f, 3);
        bonuses.setBonuses(Collections.singletonList(new BonusItem(BonusType.joker, -1, joker, null)));
        bonuses.layoutButtons(null, DisplayMode.dmGame, HEIGHT, WIDTH);
        // On 1920 x 1080 this is screen point (about 1432, 337.5). It lies midway between 0.75 and
        // 1, and midway between 0.25 and 0.5.
        float[] point = touch(0.875f, 0.375f, HEIGHT, WIDTH);
        assertEquals(Action.JOKER, bonuses.hitTest(point[0], point[1]).action);

        // turned back to portrait, the game row is just above the bottom edge again
        renderer.layoutButtons(null, DisplayMode.dmGame, WIDTH, HEIGHT);
        // The screen point (100, 1820) is near the bottom-left corner, where the LEFT button lies
        // again once the portrait layout is redone.
        assertEquals(Action.LEFT, renderer.hitTest(100, HEIGHT - 100).action);
    }
}
