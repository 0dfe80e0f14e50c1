/*
 * Computes the heights and widths of a view frustum's near and far planes. It uses a fixed 50
 * degree angle and distances of 1 and 200, and divides the heights by the screen aspect ratio. The
 * results are only stored and reported by toString.
 */
package app.shadow;

import android.annotation.TargetApi;
import android.os.Build;
import android.renderscript.Matrix4f;

import app.game2.CameraController;
import app.game2.GameOptions;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ShadowFrustum {
    public float farHeight;
    public float farWidth, nearHeight;
    public float nearWidth;

    public ShadowFrustum(Matrix4f projectionMatrix, CameraController cameraController) {
        float fovy;

        // Calculate near dimensions
        fovy = 50;
        nearHeight = 1.0f * (float)Math.tan(Math.toRadians(fovy));

        // Calculate far dimensions
        fovy = 50;
        float z = 200;
        // tan(50°) is about 1.192, so before the aspect division nearHeight is about 1.19 and
        // farHeight about 238.4.
        farHeight = (float)(z * Math.tan(Math.toRadians(fovy)));

        // Calculate near dimensions
        nearWidth = nearHeight;

        // Calculate far dimensions
        farWidth = farHeight;

        // Divide the heights by the screen aspect ratio
        farHeight = farHeight / ((float)GameOptions.screenWidth / GameOptions.screenHeight);
        // On a 1920 by 1080 screen the aspect ratio is about 1.778, so farHeight becomes about
        // 134.1 and nearHeight about 0.67. A zero screen height makes the ratio infinite and both
        // heights 0.
        nearHeight = nearHeight / ((float)GameOptions.screenWidth / GameOptions.screenHeight);
    }

    @Override
    public String toString() {
        return "farWidth = " + farWidth + " farHeight = " + farHeight +
                " nearWidht = " + nearWidth + " nearHeight = " + nearHeight;
    }

}
