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
        assertEquals(3f, node.translateX, 0.01f);
        assertEquals(10f, node.translateY, 0.05f);
        assertEquals(-8f, node.translateZ, 0.05f);
        assertEquals(90f, node.rotationY, 0f);
    }
}
