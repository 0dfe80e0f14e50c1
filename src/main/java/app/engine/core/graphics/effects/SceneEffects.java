package app.engine.core.graphics.effects;

import android.content.Context;

/**
 * Effects shared by the animated models of a scene; the models here use none, so it keeps nothing.
 */
public class SceneEffects {

    public SceneEffects(Context context) {
    }
}
