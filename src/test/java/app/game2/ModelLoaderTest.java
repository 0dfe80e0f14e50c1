package app.game2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.opengl.Matrix;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

import app.engine.core.graphics.model3d.animation.AnimatedRenderable;
import app.engine.core.graphics.model3d.animation.AnimationData;
import app.engine.core.graphics.model3d.animation.KeyFrame;
import app.engine.core.graphics.model3d.animation.KeyTransform;
import app.engine.core.graphics.model3d.drawer.MeshDrawerFactory;
import app.engine.core.graphics.model3d.math.Quaternion;
import app.gl.loader.TextureLoader;
import app.model.ModelBatchRenderer;
import app.model.ModelRenderer;
import gpu.StubGL10;

@RunWith(RobolectricTestRunner.class)
public class ModelLoaderTest {

    @Test
    public void buildsARendererForEachLetterFromTheModelAssets() {
        Context context = RuntimeEnvironment.getApplication();
        TextureLoader textures = new TextureLoader(context, StubGL10.create());

        // flag 1, the game's: letters and digits from the DAE contours
        ModelLoader contours = new ModelLoader(context, textures, 1, 1f);
        for (char c : "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789".toCharArray()) {
            ModelBatchRenderer letter = (ModelBatchRenderer) contours.drawers.get(c);
            // the placeholder block: 8 corners, 12 triangles
            assertEquals(24, letter.models.get(0).floatVertices.capacity());
            assertEquals(36, letter.models.get(0).indices.capacity());
        }
        assertEquals(36, contours.drawers.size());
        assertEquals(18 * 18, contours.volcanModel.meshes.get(0).scale, 0f);
        // drawn as every node is, view then projection: the shaders get projection x view x model
        float[] view = new float[16];
        float[] projection = new float[16];
        Matrix.setLookAtM(view, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.frustumM(projection, 0, -1f, 1f, -1f, 1f, 1f, 10f);
        contours.drawers.get('A').draw(StubGL10.create(), view, projection, 0, new float[4]);
        float[] mvp = new float[16];
        Matrix.multiplyMM(mvp, 0, view, 0, ((ModelBatchRenderer) contours.drawers.get('A')).models.get(0).modelMatrix, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, mvp.clone(), 0);
        assertArrayEquals(mvp, contours.drawerFactory.drawers.get("shader_light_").mvpMatrix, 1e-5f);
        // a new scale is drawn at once
        contours.drawers.get('A').setScale(2f, 3f, 4f);
        assertEquals(3f, ((ModelBatchRenderer) contours.drawers.get('A')).models.get(0).modelMatrix[5], 0f);

        // flag 2: letters from the OBJ models, each with its drawer
        ModelLoader objects = new ModelLoader(context, textures, 2, 1f);
        assertEquals(26, objects.drawers.size());
        for (char c = 'A'; c <= 'Z'; c++) {
            ModelRenderer letter = (ModelRenderer) objects.drawers.get(c);
            assertNotNull(letter.renderer);
            assertEquals(36, letter.model.indices.capacity());
        }
        objects.drawers.get('B').setScale(2f, 3f, 4f);
        assertEquals(1.5f, ((ModelRenderer) objects.drawers.get('B')).model.modelMatrix[5], 0f);
        assertNotNull(objects.loadDrawer("models/rocket_down.obj"));
    }

    @Test
    public void animatedModelPosesItsJointAfterTheLastKeyFrame() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AnimatedRenderable mesh = new AnimatedRenderable();
        mesh.rootJoint = new AnimatedRenderable.Joint();
        mesh.rootJoint.name = "arm";
        // key frames at 0, 0.5 and 1 s of a 2 s animation: the joint only in the first, a hand
        // only in the last two
        KeyFrame[] frames = {new KeyFrame(), new KeyFrame(), new KeyFrame()};
        frames[1].timeStamp = 0.5f;
        frames[2].timeStamp = 1f;
        Quaternion still = new Quaternion(0f, 0f, 0f, 1f);
        frames[0].transforms.put("arm", new KeyTransform(new float[]{1f, 2f, 3f}, still));
        frames[1].transforms.put("hand", new KeyTransform(new float[]{0f, 0f, 0f}, still));
        frames[2].transforms.put("hand", new KeyTransform(new float[]{3f, 0f, 0f}, still));
        mesh.animation = new AnimationData();
        mesh.animation.keyFrames = frames;
        mesh.animation.length = 2f;
        ModelBatchRenderer model = new ModelBatchRenderer(context, Collections.singletonList(mesh), null, new MeshDrawerFactory(context));

        // 1.5 s into the animation: the last frame's pose, its joint filled in from the first
        ShadowSystemClock.advanceBy(Duration.ofMillis((3500 - SystemClock.uptimeMillis() % 2000) % 2000));
        model.draw(StubGL10.create(), new float[16], new float[16], 0, new float[4]);
        assertEquals(3f, mesh.rootJoint.animatedTransform[14], 0f);
        // the first frame's hand lies between the last (1 s) and the second of the next loop (2.5 s)
        assertEquals(1f, frames[0].transforms.get("hand").position[0], 1e-5f);
    }
}
