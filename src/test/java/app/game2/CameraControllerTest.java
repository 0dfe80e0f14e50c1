/*
 * Checks that CameraController's view matrix moves towards a target pose a step per
 * computeViewMatrix call. It should settle on a look-at from the pose towards (0, 0, lookZ),
 * pitched by the target angle. Once flipped, the pitch is mirrored.
 */
package app.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotEquals;

import android.opengl.Matrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.render.scene.BoardGeometry;
import app.state.DisplayMode;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    @Test
    public void viewMatrixFollowsTheTargetPose() {
        CameraController camera = new CameraController(RuntimeEnvironment.getApplication());
        camera.setTranslation(0f, 15f, -10f);
        camera.lookZ = -5f;
        float[] pose = BoardGeometry.stateTarget(DisplayMode.dmGame, BoardGeometry.DecorType.ile);
        camera.setTarget(pose[0], pose[1], pose[2], 20f, 0f, 0f);
        float[] expected = new float[16];
        // Expected: look from the target pose at (0, 0, -5) with y up, then rotate by the 20
        // degree pitch about x.
        Matrix.setLookAtM(expected, 0, pose[0], pose[1], pose[2], 0f, 0f, -5f, 0f, 1f, 0f);
        Matrix.rotateM(expected, 0, 20f, 1f, 0f, 0f);

        // it moves there a step at a time
        assertNotEquals(expected[13], camera.computeViewMatrix()[13], 0.1f);
        for (int frame = 0; frame < 300; frame++) {
            camera.computeViewMatrix();
        }
        // Three hundred further steps bring it within 1e-4 of the target.
        assertArrayEquals(expected, camera.viewMatrix, 1e-4f);

        // the water reflection: the pose is held and the pitch mirrored
        camera.flipped = true;
        Matrix.setLookAtM(expected, 0, pose[0], pose[1], pose[2], 0f, 0f, -5f, 0f, 1f, 0f);
        Matrix.rotateM(expected, 0, -20f, 1f, 0f, 0f);
        // The matrix matches on the very first flipped call, because the pose is already reached.
        assertArrayEquals(expected, camera.computeViewMatrix(), 1e-4f);
    }
}
