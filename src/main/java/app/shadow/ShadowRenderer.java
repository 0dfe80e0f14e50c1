package app.shadow;

import android.annotation.TargetApi;
import android.os.Build;
import android.renderscript.Matrix4f;
import android.util.Log;

import app.game2.CameraController;
import app.gl.loader.ShaderLoader;

import javax.microedition.khronos.opengles.GL10;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class ShadowRenderer {
	public static final String logTag = "d.a.b.c.c";

	public Matrix4f projectionMatrix;
	public ShadowFrustum frustum;
	public ShadowFramebuffer shadowFramebuffer;

	/**
	 * Builds GL objects, so it must run on the GL thread with a current context.
	 */
	public ShadowRenderer(ShaderLoader glShaderLoader, CameraController cameraController) {
		new Matrix4f();
		projectionMatrix = new Matrix4f();
		new Matrix4f();

		// Bias matrix mapping [-1, 1] to [0, 1]
		Matrix4f biasScale = new Matrix4f();
		// The matrix is translate then scale, so v maps to 0.5v + 0.5: -1 → 0, 0 → 0.5, 1 → 1.
		biasScale.translate(0.5f, 0.5f, 0.5f);
		biasScale.scale(0.5f, 0.5f, 0.5f);

		// Init shader program.
		new ShadowShaderProgram(glShaderLoader);

		// Init shadow frustum
		frustum = new ShadowFrustum(projectionMatrix, cameraController);
		// Logs the frustum sizes once at startup.
		Log.d(logTag, frustum.toString());

		// Init Framebuffer.
		shadowFramebuffer = new ShadowFramebuffer(70, 70);
	}

	/**
	 * The depth pass of each frame. The shadow program built above is not kept, so nothing is
	 * drawn into the shadow map; its texture stays as allocated.
	 */
	public void render(GL10 gl, float[] viewMatrix, float[] projectionMatrix) {
	}
}
