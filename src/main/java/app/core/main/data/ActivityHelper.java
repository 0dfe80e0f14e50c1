package app.core.main.data;

import android.app.Activity;

/**
 * Asked to provide the activity's assets to the mesh loaders; they read assets through the
 * context they are given, so nothing is kept.
 */
public class ActivityHelper {

    public static void provideAssets(Activity activity) {
    }
}
