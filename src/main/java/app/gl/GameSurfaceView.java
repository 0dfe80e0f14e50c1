package app.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.state.BaseState;

/**
 * Screen view that forwards touch and key input to the current BaseState; setState must be called
 * before input arrives, since the handlers dereference state without a check.
 */
public class GameSurfaceView extends GLSurfaceView {
    public float mPreviousX;
    public float mPreviousY;
    public BaseState state;

    public static final String TAG = GameSurfaceView.class.getName();

    public GameSurfaceView(Context context, int glEsVersion) {
        super(context);
        setEGLContextClientVersion(glEsVersion);
        new SparseArray<>();
    }

    public BaseState getState() {
        return state;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Both branches defer to the default handling, so the back key keeps its normal behaviour.
        Log.d(TAG, "Debug onKeyDown :" + keyCode);

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent event) {
        // Every key-up is forwarded to the state and consumed here, but BACK's, which goes on to the
        // activity's back handling.
        state.onKey(event);
        return keyCode != KeyEvent.KEYCODE_BACK || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // MotionEvent reports input details from the touch screen
        // and other input controls. In this case, you are only
        // interested in events where the touch position changed.

        float x = e.getX();
        float y = e.getY();

        // Returning true below keeps this view receiving the later MOVE events of the same
        // gesture.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                state.onTouch(x, y);
                break;
            case MotionEvent.ACTION_MOVE:

                // The delta is taken from the last event, which after a DOWN is the touch point
                // itself.
                float dx = x - mPreviousX;
                float dy = y - mPreviousY;

                // reverse direction of rotation above the mid-line
                if (y > getHeight() / 2) {
                    dx = dx * -1;
                }

                // reverse direction of rotation to left of the mid-line
                if (x < getWidth() / 2) {
                    dy = dy * -1;
                }

                state.onScroll(dx, dy);
                // Only needed when the renderer draws on demand (RENDERMODE_WHEN_DIRTY); harmless
                // otherwise.
                requestRender();
                break;

        }

        // Updated for every action, so the next delta always starts from the latest reported
        // position.
        mPreviousX = x;
        mPreviousY = y;
        return true;
    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
    }

    public void setState(BaseState state) {
        this.state = state;
    }
}
