/*
 * Hosts the game on a GL surface. onCreate copies a silent ringer into GameOptions.silentMode,
 * picks a letter type from the device ABI list, and builds the surface view, renderer and GameData
 * for GLES3 or else GLES2, starting in MenuState. The renderer's scene and the view share the
 * current state: menu choices replace scene.state and then push it to the view with setState.
 * Immersive fullscreen flags are reapplied on create, restore, resume, key presses, menu
 * preparation and system UI visibility changes. onPause hides the view, and a regained window
 * focus shows it again.
 */
package maya.org.lettris.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import app.board.GameData;
import app.game2.GameOptions;
import app.game2.GameScene;
import app.gl.DeviceInfo;
import app.gl.GameSurfaceView;
import app.gl.LettrisRenderer;
import app.speech.VoiceManager;
import app.state.BaseState;
import app.state.GameOverState;
import app.state.GameState;
import app.state.MenuState;
import app.state.OptionState;

import maya.org.lettris.R;

import java.util.Arrays;

public class LettrisActivity extends Activity {

    public static final String TAG = LettrisActivity.class.getName();
    /**
     * Assigned in onCreate only when GLES3 or GLES2 is supported, and holds the state that menu
     * choices replace.
     */
    public GameSurfaceView glView;
    public LettrisRenderer renderer;
    /**
     * When true, onPrepareOptionsMenu inflates the mini menu first and adds the state-specific
     * items after it.
     */
    public boolean miniMenuEnabled = true;
    /**
     * Kept after onCreate has read the ringer mode from it.
     */
    public AudioManager audioManager;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        hideSystemUi();
        Log.d(TAG, "creating LettrisView...");


        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        int ringmode = audioManager.getRingerMode();
        Log.d(TAG, "ringmode = " + ringmode);

        boolean silentMode = false;

        // Only RINGER_MODE_SILENT counts; vibrate and normal modes leave the music setting as it
        // is.
        if (ringmode==AudioManager.RINGER_MODE_SILENT){
            Log.d(TAG, "SilentMode detected : Switch music off");
            silentMode = true;
        } else {
            Log.d(TAG, "SilentMode not detected : le music mode as it is");
        }
        // A silent ringer sets GameOptions.silentMode. The splash screen starts the sound service
        // only while this flag is false.
        GameOptions.silentMode = silentMode;




        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Supplies the ABI list and the GLES3 and GLES2 support flags used below.
        DeviceInfo dInfos = new DeviceInfo(am);


        // letter type: 2 = 3D letters, 1 = cubes
        if (dInfos.abiList.contains("arm64-v8")) {
            GameOptions.letterType = 2;
            Log.d(TAG, "setting LetterType.letter3d");
        } else {
            GameOptions.letterType = 1;
            Log.d(TAG, "setting LetterType.cube");
        }

        // GLES3 is tried first; the GLES2 branch runs only when ES3 support is not reported.
        if (dInfos.supportsEs3) {
            int glESVersion = 3;
            glView = new GameSurfaceView(this, glESVersion);
            Log.d(TAG, "creating renderer...");
            renderer = new LettrisRenderer(this,glView,glESVersion);
            Log.d(TAG, "creating GameData...");
            // GameData is handed to the renderer, and its settings reach the scene before the
            // first MenuState is built from that scene.
            GameData gData = new GameData(this);
            renderer.gameData = gData;
            Log.d(TAG, "creating GameState......");
            renderer.scene.setOptionsData(gData.settings);

            BaseState initialState = new MenuState(renderer.scene, gData);
            // In both branches the initial state is set on the view before setRenderer is called.
            glView.setState(initialState);
            glView.setRenderer(renderer);
            Log.d(TAG, "end init activity objects...");
        } else if (dInfos.supportsEs2) {
            Log.w(TAG, "Device does NOT support GLES3 !! switching to GLES2, no inverse function avail in shaders");
            int glESVersion = 2;
            glView = new GameSurfaceView(this, glESVersion);
            Log.d(TAG, "creating renderer...");
            renderer = new LettrisRenderer(this, glView, glESVersion);
            Log.d(TAG, "creating GameData...");
            GameData gData = new GameData(this);
            renderer.gameData = gData;
            Log.d(TAG, "creating GameState......");
            renderer.scene.setOptionsData(gData.settings);

            BaseState initialState = new MenuState(renderer.scene, gData);
            glView.setState(initialState);
            // Only the GLES2 path starts invisible; onWindowFocusChanged makes it visible once the
            // window gains focus.
            glView.setVisibility(View.INVISIBLE);
            glView.setRenderer(renderer);
            Log.d(TAG, "end init activity objects...");

        } else {
            // neither GLES3 nor GLES2 is supported
            return;
        }
        setContentView(glView);
        Log.d(TAG, "setContent view ok...");


        final View decorView = getWindow().getDecorView();
        // When the system bars change visibility, the immersive flags are applied at once and
        // again 500 ms later.
        decorView.setOnSystemUiVisibilityChangeListener
                (new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        hideSystemUi();
                        // The Handler is bound to the thread running the listener, so the delayed
                        // call runs on that same thread.
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        hideSystemUi();
                                    }
                                },
                                500);
                    }
                });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // getUnicodeChar gives 0 for keys that produce no character, such as arrows.
        Log.d(TAG, "keydown :" + event.getUnicodeChar());
        // The key-down event is routed to the scene's onKey.
        renderer.scene.onKey(event);

        hideSystemUi();
        // The scene sees every key first; the default Activity handling still runs afterwards.
        return super.onKeyDown(keyCode, event);
    }




    @Override
    public void onDestroy() {
        // TTS is stopped and shut down when an engine exists.
        if (VoiceManager.tts != null) {
            // stop ends any speech in progress, and shutdown then releases the engine.
            VoiceManager.tts.stop();
            VoiceManager.tts.shutdown();
            Log.d(VoiceManager.TAG, "TTS Destroyed");
        }
        super.onDestroy();

    }


    // Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated here; the items are filled in by onPrepareOptionsMenu each time the
        // menu is about to show.
        return true;
    }



    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (miniMenuEnabled) {
            MenuInflater inflater = getMenuInflater();
            menu.clear();
            inflater.inflate(R.menu.mini, menu);
        }

        MenuInflater inflater = getMenuInflater();
        // This runs before every display of the menu. Clearing first keeps items from piling up;
        // the mini menu, when enabled, was cleared and inflated above and keeps its items first.
        if (!miniMenuEnabled) menu.clear();


        hideSystemUi();
        // The items depend on the view's current state: MenuState, GameOverState and any other
        // state share R.menu.menu.
        if (glView.getState() instanceof MenuState) {
            inflater.inflate(R.menu.menu, menu);
        } else if (glView.getState() instanceof GameState) {
            inflater.inflate(R.menu.prefs, menu);
        } else if (glView.getState() instanceof OptionState) {
            inflater.inflate(R.menu.optios, menu);
        } else if (glView.getState() instanceof GameOverState) {
            inflater.inflate(R.menu.menu, menu);
        } else {
            inflater.inflate(R.menu.menu, menu);
        }
        return true;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Results for codes 0 and 1 are only logged; no grant changes any behaviour.
        switch (requestCode) {
            case 0: {
                Log.d(TAG, "user MY_PERMISSIONS_REQUEST_READ_CONTACTS grant result = " + Arrays.toString(grantResults));
                break;
            }
            case 1:
                Log.d(TAG, "user MY_PERMISSIONS_REQUEST_INTERNET grant result = " + Arrays.toString(grantResults));
                break;
            default:
                Log.d(TAG, "code unknown for this permission :  " + requestCode);
                break;
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        GameSurfaceView view = glView;
        GameScene scene = renderer.scene;

        // Set only by choices that replace or restart the state, so that only those update the
        // view at the end.
        boolean stateChanged = false;

        switch (item.getItemId()) {
            case R.id.options:
                // The new state reuses the game data of the state it replaces.
                scene.state = new OptionState(scene, scene.state.gameData);
                stateChanged = true;
                break;
            case R.id.menu:
                scene.state = new MenuState(scene, scene.state.gameData);
                stateChanged = true;
                break;

            case R.id.replay:
                // Replay moves the camera target and flags a pending start, but leaves scene.state
                // as it is; the setState below pushes that same state again.
                scene.camera.setTarget(0f, GameOptions.replayCameraY,GameOptions.replayCameraZ,0f,0f, GameOptions.replayCameraRotationZ);
                scene.pendingGameStart = true;

                stateChanged = true;
                break;


            case R.id.yorz:
                scene.scrollMovesZ = !scene.scrollMovesZ;

                // The counter cycles through 1 to 4: from 4 the increment gives 5, which wraps to
                // 1.
                GameScene.Counter.count++;
                if (GameScene.Counter.count >4) GameScene.Counter.count=1;

                break;


            case R.id.drawDebugInfos:
                scene.debugInfoShown = !scene.debugInfoShown;
                // falls through to the camera toggle

            case R.id.moveCamera:
                Log.d(GameScene.TAG, "toggle camera");
                scene.debugNodeName = "Camera";
                // Selecting the camera a second time clears the debug node; choosing
                // drawDebugInfos toggles it here as well.
                scene.debugNode = (scene.debugNode != scene.camera) ? scene.camera : null;

                break;
            case R.id.moveButtons:
                Log.d(GameScene.TAG, "toggle Buttons");
                scene.debugNodeName = "Buttons";

                // The same toggle for the keyboard: a different node being debugged is replaced
                // directly, not cleared first.
                scene.debugNode = (scene.debugNode != scene.keyboard) ? scene.keyboard : null;

                break;
            case R.id.moveGround:
                Log.d(GameScene.TAG, "toggle Buttons");
                scene.debugNodeName = "skybox";
                // Toggles the skybox as the debug node the same way.
                scene.debugNode = (scene.debugNode != scene.skybox) ? scene.skybox : null;

                break;
        }

        // The debug toggles change scene fields only, so the view is not told about them.
        if (stateChanged) view.setState(renderer.scene.state);
        // Returns true for every item, including ids the switch does not handle.
        return true;
    }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Runs both when focus is gained and when it is lost; toggleSoftInput flips the keyboard's
        // visibility instead of setting it.
        if (renderer.keyboardShown){
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
        }
        if (hasFocus) {
            // GONE, the state onPause leaves, and INVISIBLE, the GLES2 start's, are undone here.
            if (glView.getVisibility() != View.VISIBLE) {
                glView.setVisibility(View.VISIBLE);
            }
        }
    }



/**
 * SYSTEM_UI_FLAG_IMMERSIVE without the sticky flag lets a swipe bring the bars back, which fires
 * the listener set in onCreate, and that listener calls this again.
 */
public void hideSystemUi() {

        View decorView = getWindow().getDecorView();

        int NVflags = View.SYSTEM_UI_FLAG_IMMERSIVE |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_FULLSCREEN;
        decorView.setSystemUiVisibility(NVflags);

}



    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // A restore after recreation applies the immersive flags again.
        hideSystemUi();
        Log.d(TAG, "onRestoreInstanceState LettrisView...");
    }

    @Override
    public void onPause() {
        // GONE is set before pausing; onWindowFocusChanged restores VISIBLE when focus comes back.
        glView.setVisibility(View.GONE);
        super.onPause();
        // The GL view pauses after the Activity's own onPause.
        glView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUi();
        // The GL view resumes after the immersive flags have been applied again.
        glView.onResume();
    }


}
