// GPU stand-in: a Robolectric shadow of android.app.ActivityManager whose device configuration reports the stand-in GPU's OpenGL ES 3.0 when a test has set none.
package gpu;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowGpuActivityManager extends ShadowActivityManager {

    @Implementation
    @Override
    protected ConfigurationInfo getDeviceConfigurationInfo() {
        ConfigurationInfo info = super.getDeviceConfigurationInfo();
        if (info.reqGlEsVersion == 0) {
            info.reqGlEsVersion = 0x30000;
        }
        return info;
    }
}
