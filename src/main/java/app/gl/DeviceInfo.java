/*
 * Reads the device configuration from the ActivityManager once, in the constructor, and records
 * whether OpenGL ES 2 and 3 are supported. It then logs build and hardware properties and collects
 * the supported ABIs into abiList.
 */
package app.gl;

import android.app.ActivityManager;
import android.content.pm.ConfigurationInfo;
import android.os.Build;
import android.util.Log;

public class DeviceInfo {
    public static final String TAG = DeviceInfo.class.getName();

    public final ConfigurationInfo deviceConfig;
    public final boolean supportsEs2;
    public final boolean supportsEs3;
    /**
     * Each supported ABI followed by a semicolon, in the platform's preference order, for example
     * "arm64-v8a;armeabi-v7a;".
     */
    public String abiList = "";

    public DeviceInfo(ActivityManager activityManager) {

        deviceConfig = activityManager.getDeviceConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor version in the
        // lower 16. So 0x30002 (ES 3.2) sets both flags, while 0x20000 (ES 2.0) sets only
        // supportsEs2.
        supportsEs2 = deviceConfig.reqGlEsVersion >= 0x20000;
        supportsEs3 = deviceConfig.reqGlEsVersion >= 0x30000;
        Log.d(TAG, "OPENGL version: " + deviceConfig.reqGlEsVersion);
        Log.d(TAG, "OPENGL support : supportsEs2 = " + supportsEs2 + "  supportsEs3 = " + supportsEs3);
        Log.i(TAG, "SERIAL: " + Build.SERIAL);
        Log.i(TAG, "MODEL: " + Build.MODEL);
        Log.i(TAG, "ID: " + Build.ID);
        Log.i(TAG, "Manufacture: " + Build.MANUFACTURER);
        String brand = Build.BRAND;
        Log.i(TAG, "brand: " + brand);
        Log.i(TAG, "type: " + Build.TYPE);
        Log.i(TAG, "user: " + Build.USER);
        Log.i(TAG, "BASE: " + Build.VERSION_CODES.BASE);
        Log.i(TAG, "INCREMENTAL " + Build.VERSION.INCREMENTAL);
        Log.i(TAG, "SDK  " + Build.VERSION.SDK);
        Log.i(TAG, "BOARD: " + Build.BOARD);
        Log.i(TAG, "BRAND " + brand);
        Log.i(TAG, "HOST " + Build.HOST);
        Log.i(TAG, "FINGERPRINT: " + Build.FINGERPRINT);
        Log.i(TAG, "Version Code: " + Build.VERSION.RELEASE);
        for (String abi : Build.SUPPORTED_ABIS) {
            Log.i(TAG, "supported ABIs: " + abi);
            abiList += abi + ";";
        }
        Log.i(TAG, "ABI: (deprecated) " + Build.CPU_ABI);
        Log.i(TAG, "Display: " + Build.DISPLAY);
        Log.i(TAG, "Hardware : " + Build.HARDWARE);
    }

}
