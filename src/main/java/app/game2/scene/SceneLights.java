package app.game2.scene;

import android.content.Context;

import javax.microedition.khronos.opengles.GL10;

import app.gl.loader.ShaderLoader;
import app.gl2.Texture;
import app.model.RenderNode;

/**
 * The lights of the scene. The main light (lightPos) swings along x over the plane: swing's
 * width is the step of each frame and its depth the bound of the swing. The point light turns
 * around it; viewPos is that light in eye space, handed to every draw. GameScene updates all of
 * them each frame.
 */
public class SceneLights {

    public GL10 gl;
    public int pointProgram;
    /**
     * While true the main light steps towards -x.
     */
    public boolean movingLeft = true;
    public float x, y, z;

    public float[] lightPos = new float[4];
    public float[] lightPosModel = {0f, 0f, 0f, 1f};
    public float[] lightPosWorld = new float[4];
    public float[] viewPos = new float[4];
    public float[] modelMatrix = new float[16];
    public float[] mvpMatrix = new float[16];
    public float[] ambient = new float[4];
    public float[] diffuse = new float[4];
    public float[] specular = new float[4];
    public float[] skyColor = new float[4];
    public float[] secondLightPos = new float[4];

    public RenderNode swing;
    public Texture shadowTexture;

    // for the water
    public float[] lightColour;
    public float[] lightPosition;

    public SceneLights(Context context, int sunTexture, ShaderLoader shaderLoader, LightSettings light) {
        System.arraycopy(light.position, 0, lightPos, 0, 4);
        x = lightPos[0];
        y = lightPos[1];
        z = lightPos[2];
        lightColour = light.color;
        lightPosition = light.position;
        ambient = new float[]{light.ambient, light.ambient, light.ambient, 1f};
        diffuse = new float[]{light.color[0], light.color[1], light.color[2], 1f};
        specular = new float[]{1f, 1f, 1f, 1f};
        // the second light sits at the target
        secondLightPos = new float[]{light.target[0], light.target[1], light.target[2], 1f};
        skyColor[3] = 1f;
        swing = new RenderNode(context);
        swing.width = 0.1f;
        swing.depth = Math.abs(light.position[0]);
    }
}
