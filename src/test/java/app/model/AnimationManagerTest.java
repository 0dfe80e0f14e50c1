package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationManagerTest {

    @Test
    public void animationMovesANodeToItsTarget() {
        RenderNode node = new RenderNode(RuntimeEnvironment.getApplication());
        node.setTranslation(0f, 10f, 20f);
        node.setRotation(0f, 90f, 0f);
        AnimationManager manager = new AnimationManager();
        // as the title letters: fly to a slot, then on from there
        AnimationManager.Animation toSlot = manager.addAnimation(node, true, 1f, 0L, 100L, 3f, 6f, -5f, 0f, 2f, 0f);
        AnimationManager.Animation onwards = manager.addAnimation(node, true, 1f, 0L, 100L, 3f, 10f, -8f, 0f, 0f, 0f);
        onwards.parent = toSlot;

        // each frame advances the first unfinished animation of the node
        List<AnimationManager.Animation> animations = manager.animationsByObject.get(node);
        long end = System.currentTimeMillis() + 5000;
        while (!onwards.finished && System.currentTimeMillis() < end) {
            for (AnimationManager.Animation animation : animations) {
                if (!animation.finished) {
                    animation.update(node);
                    break;
                }
            }
        }

        assertTrue(toSlot.finished && onwards.finished);
        assertEquals(3f, node.translateX, 0f);
        assertEquals(10f, node.translateY, 0f);
        assertEquals(-8f, node.translateZ, 0f);
        assertEquals(90f, node.rotationY, 0f);
    }

    @Test
    public void animationWaitsItsDelayThenMovesAndTurnsTheNodeFromItsStart() throws InterruptedException {
        RenderNode node = new RenderNode(RuntimeEnvironment.getApplication());
        node.setTranslation(0f, 0f, 0f);
        AnimationManager.Animation animation = new AnimationManager().addAnimation(node, true, 1f, 300L, 10000L, 10f, 0f, 0f, 0f, 5f, 0f);

        // updated every 10 ms, as frames would: the 300 ms delay holds for 300 ms
        long begin = System.currentTimeMillis();
        while (!animation.started) {
            animation.update(node);
            Thread.sleep(10);
        }
        assertTrue(System.currentTimeMillis() - begin >= 300);

        // the first step starts from the start position and turns the node by its delta
        animation.update(node);
        assertTrue(node.translateX >= 0f && node.translateX < 1f);
        assertEquals(5f, node.rotationY, 0f);
    }
}
