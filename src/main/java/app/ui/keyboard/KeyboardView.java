/*
 * Builds an on-screen letter keyboard as buttons from a KeyboardLayout and maps touches back to
 * keys. The constructor lays out each row in normalized coordinates: keys are 2 divided by the
 * longest row's length wide, start at x = -1, and rows stack downward from y = -1. Optional '<',
 * '>' and space keys are later added or removed relative to fixed positions in the key list.
 * hitTest converts a touch into the same coordinates and returns the first key containing it,
 * while layoutButtons passes each current key's button to registerButton and builds their buffers.
 */
package app.ui.keyboard;

import android.content.Context;
import android.util.Log;

import app.game2.ButtonRenderer;
import app.game2.GameOptions;
import app.render.control.ActionMap;
import app.render.control.ActionMap.Action;
import app.state.DisplayMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class KeyboardView extends ButtonRenderer {
    /**
     * A single shared AZERTY instance, created when the class loads.
     */
    public static KeyboardLayout defaultLayout;
    public Key leftKey;
    public KeyboardLayout layout;
    public List<Key> keys = new ArrayList();
    public float keyHeight = 0.1f;
    public int keyGroup = 1;
    public float keyWidth = 0.2f;
    public Key rightKey;
    public Key spaceKey;
    public KeyboardState state;

    public class Key {
        public ButtonRenderer.Button button;
        public char label;

        public Key(char label, ButtonRenderer.Button button) {
            this.label = label;
            this.button = button;
        }
    }

    static {
        defaultLayout = new AzertyLayout();
    }

    public KeyboardView(Context context, KeyboardLayout layout) {
        super(context);
        this.layout = layout;
        this.columns = 6;
        this.rows = 6;
        int length = this.layout.maxRowLength();
        // Square keys sized so the longest row spans 2 units: the 10 AZERTY letters give 0.2.
        float f = 2.0f / length;
        this.keyHeight = f;
        this.keyWidth = f;
        Iterator<String> it = this.layout.rows.iterator();
        while (it.hasNext()) {
            String row = it.next();
            int r = this.layout.rows.indexOf(row);
            // Rows shorter than the longest one are centered
            float offset = (float) ((length - row.length()) / 2);
            float keyWidth = this.keyWidth;
            float startX = (offset * keyWidth) + -1.0f;
            float keyHeight = this.keyHeight;
            float top = -1.0f - (r * keyHeight);
            int i = 0;
            for (char ch : row.toUpperCase().toCharArray()) {
                float left = (i * this.keyWidth) + startX;
                // ch - 65 turns the uppercased letter into its alphabet index, A = 0 to Z = 25;
                // each key spans one keyWidth to the right and one keyHeight downward from top.
                this.keys.add(new Key(ch, new ButtonRenderer.Button(Action.KEY, ch - 65, 1, -1, top, left, left + keyWidth, top - keyHeight, this.keyGroup)));
                i++;
            }
            this.dirty = true;
        }
        // The state keeps this same list object, so keys added or removed later are seen through
        // it too.
        this.state = new KeyboardState(this.keys);
    }

    @Override
    public void draw(GL10 gl) {
        super.draw(gl);
    }

    @Override
    public ActionMap hitTest(float sx, float sy) {
        Action action = Action.NOP;
        ActionMap result = new ActionMap(action);
        // Without a known screen size the mapping below would divide by zero, so the touch hits
        // nothing.
        if (GameOptions.screenWidth == 0 || GameOptions.screenHeight == 0) {
            return new ActionMap(action);
        }
        try {
            float aspect = ((float) GameOptions.screenWidth) / ((float) GameOptions.screenHeight);
            float touchX = 0.0f;
            float touchY = 0.0f;
            for (Key key : this.keys) {
                ButtonRenderer.Button button = key.button;
                // Map the touch point into the keyboard's normalized coordinates
                if (GameOptions.screenWidth > GameOptions.screenHeight) {
                    // Landscape with aspect 1.78: x runs from -1.78 at the left edge to 1.78 at
                    // the right, and y runs from 1 at the top to -1 at the bottom.
                    touchX = ((((sx / GameOptions.screenWidth) - 1.0f) * 2.0f) + 1.0f) * aspect;
                    touchY = ((1.0f - (sy / GameOptions.screenHeight)) * 2.0f) - 1.0f;
                } else {
                    // Portrait: x runs from -1 to 1, and y runs from 1/aspect at the top to
                    // -1/aspect at the bottom; a 1080x1920 screen gives about 1.78 to -1.78.
                    touchX = (((sx / GameOptions.screenWidth) - 1.0f) * 2.0f) + 1.0f;
                    float inverseAspect = 1.0f / aspect;
                    touchY = ((inverseAspect - ((sy / GameOptions.screenHeight) * 1.0f / aspect)) * 2.0f) - inverseAspect;
                }
                // Edges are exclusive and keys are checked in list order, so the first key
                // containing the point wins and its label is returned under KEY_CHARCODE.
                if (touchX > button.left && touchX < button.right && touchY < button.top && touchY > button.bottom) {
                    result.action = button.action;
                    HashMap<String, String> bindings = new HashMap<>();
                    bindings.put("KEY_CHARCODE", "" + key.label);
                    result.bindings = bindings;
                    return result;
                }
            }
            return new ActionMap(action);
        } catch (Exception e) {
            // Any exception during the scan yields a NOP map instead of propagating.
            Log.e(this.logTag, new StringBuilder().append("onPressUp EXCEPTION : ").append(e.getLocalizedMessage()).toString());
            return new ActionMap(action);
        }
    }

    /**
     * Needs at least 21 keys; in AZERTY, index 20 is W, the first bottom-row key. The 1.5-key-wide
     * '<' sits 0.05 to its left, and a 7-key-wide space bar one row below starts half a key left
     * of it. With W at x = -0.6, this puts '<' at -0.95 to -0.65 and the space bar at -0.7 to 0.7.
     * Hiding removes both by reference.
     */
    public void setLeftKeysVisible(boolean visible) {
        if (visible) {
            this.keyWidth = 2.0f / this.layout.maxRowLength();
            float w = this.keyWidth * 1.5f;
            float h = this.keyHeight;
            Key precedingKey = this.keys.get(20);
            float y = precedingKey.button.top;
            float x = (precedingKey.button.left - 0.05f) - w;
            Action action = Action.KEY;
            this.leftKey = new Key('<', new ButtonRenderer.Button(action, 28, 2, -1, y, x, x + w, y - h, this.keyGroup));
            this.keys.add(this.leftKey);
            this.dirty = true;
            this.keyWidth = 2.0f / this.layout.maxRowLength();
            float spaceWidth = this.keyWidth * 7;
            float spaceHeight = this.keyHeight;
            Key precedingKey2 = this.keys.get(20);
            float spaceTop = precedingKey2.button.top - spaceHeight;
            float spaceLeft = precedingKey2.button.left - (this.keyWidth / 2.0f);
            ButtonRenderer.Button button = new ButtonRenderer.Button(action, 30, 5, -1, spaceTop, spaceLeft, spaceLeft+spaceWidth, spaceTop-spaceHeight, this.keyGroup);
            this.spaceKey = new Key(' ', button);
            this.keys.add(this.spaceKey);
            this.dirty = true;
            return;
        }
        if (this.leftKey != null) {
            this.keys.remove(this.leftKey);
            this.dirty = true;
        }
        if (this.spaceKey != null) {
            this.keys.remove(this.spaceKey);
            this.dirty = true;
        }
    }

    /**
     * Index 25 is N, the last AZERTY bottom-row key; the 1.5-key-wide '>' starts 0.05 past its
     * right edge, so with N ending at 0.6 it spans 0.65 to 0.95.
     */
    public void setRightKeyVisible(boolean visible) {
        if (visible) {
            this.keyWidth = 2.0f / this.layout.maxRowLength();
            float w = this.keyWidth * 1.5f;
            float h = this.keyHeight;
            Key precedingKey = this.keys.get(25);
            float y = precedingKey.button.top;
            float x = precedingKey.button.right + 0.05f;
            ButtonRenderer.Button button = new ButtonRenderer.Button(Action.KEY, 26, 2, -1, y, x, x+w, y-h, this.keyGroup);
            this.rightKey = new Key('>', button);
            this.keys.add(this.rightKey);
            this.dirty = true;
            return;
        }
        if (this.rightKey != null) {
            this.keys.remove(this.rightKey);
            this.dirty = true;
        }
    }

    @Override
    public void layoutButtons(GL10 gl, DisplayMode mode, int width, int height) {
        this.mode = mode;
        // Buffers from an earlier layout are released before the keys are registered again.
        if (this.buttons.size() > 0) {
            releaseBuffers();
        }
        Iterator<Key> it = this.keys.iterator();
        while (it.hasNext()) {
            Key key = it.next();
            registerButton(key.button);
        }
        if (this.needsInit) {
            // GL buffers can only be created while a context is current
            if (!((EGL10) EGLContext.getEGL()).eglGetCurrentContext().equals(EGL10.EGL_NO_CONTEXT)) {
                initGlBuffers(gl);
            } else {
                // With no current context, initialisation is deferred through pendingInit.
                this.pendingInit = true;
            }
        } else {
            initBuffers();
        }
        setScreenSize(width, height);
        this.needsInit = false;
    }
}
