/*
 * Keeps a reference to a key list rather than a copy, together with a position, a repeat count and
 * a last time that starts at -1.
 */
package app.ui.keyboard;

import java.util.List;

public class KeyboardState {
    public static final String TAG = KeyboardState.class.getName();
    public List<KeyboardView.Key> keys;
    public int position;
    public long lastTime = -1;
    public int repeatCount = 0;

    public KeyboardState(List<KeyboardView.Key> keys) {
        this.keys = keys;
    }
}
