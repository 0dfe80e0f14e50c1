package app.engine.core.graphics.effects;

import android.content.Context;

/**
 * Effects shared by the animated models of a scene; it only keeps the context.
 */
public class SceneEffects {

    public Context context;

    public SceneEffects(Context context) {
        this.context = context;
    }
}
