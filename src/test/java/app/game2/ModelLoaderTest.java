package app.game2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        contours.drawers.get('A').draw(StubGL10.create(), new float[16], new float[16], 0, new float[4]);
        assertTrue(contours.drawerFactory.drawers.containsKey("shader_light_"));

        // flag 2: letters from the OBJ models, each with its drawer
        ModelLoader objects = new ModelLoader(context, textures, 2, 1f);
        assertEquals(26, objects.drawers.size());
        for (char c = 'A'; c <= 'Z'; c++) {
            ModelRenderer letter = (ModelRenderer) objects.drawers.get(c);
            assertNotNull(letter.renderer);
            assertEquals(36, letter.model.indices.capacity());
        }
        assertNotNull(objects.loadDrawer("models/rocket_down.obj"));
    }
}
