package app.core.main.data;

import android.app.Activity;
import android.content.res.AssetManager;

/**
 * Keeps the activity and its assets for the mesh loaders.
 */
public class ActivityHelper {

    public static Activity activity;
    public static AssetManager assets;

    public static void provideAssets(Activity activity) {
        ActivityHelper.activity = activity;
        ActivityHelper.assets = activity.getAssets();
    }
}
