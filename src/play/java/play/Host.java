package play;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.board.GameData;
import app.define.fetch.AltDefinitionFetcher;
import app.define.fetch.WikipediaFetcher;
import app.define.fetch.WiktionaryFetcher;
import app.game2.ButtonRenderer;
import app.game2.GameOptions;
import app.game2.GameScene;
import app.render.control.ActionMap;
import app.speech.VoiceManager;
import app.state.OptionKey;
import app.ui.keyboard.KeyboardView;
import common.util.AppUtils;
import gpu.StubGL10;
import maya.org.lettris.R;
import maya.org.lettris.activity.LettrisActivity;
import maya.org.lettris.activity.SplashScreenActivity;
import server.DefinitionSources;
import server.GameServer;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * Plays the host's part for the program under Robolectric: starts the stand-ins, starts the splash
 * screen the way Android does, follows it to the game activity, calls the surface callbacks that
 * GLSurfaceView's thread would call, and passes touches, keys and menu items on.
 */
public class Host {
    public static final int WIDTH = 1080, HEIGHT = 1920;

    public GameServer server;
    public DefinitionSources definitions;
    public SplashScreenActivity splash;
    public LettrisActivity activity;
    public GL10 gl = StubGL10.create();

    /** Starts the stand-ins and the splash screen; the game activity starts with {@link #startGame}. */
    public Host() throws Exception {
        server = new GameServer(GameOptions.AUTH_TOKEN);
        GameOptions.apiUrl = server.url();
        definitions = new DefinitionSources(new File("stubs/server/definitions.txt"));
        WikipediaFetcher.urlTemplate = definitions.wikipediaTemplate();
        WiktionaryFetcher.urlTemplate = definitions.wiktionaryTemplate();
        AltDefinitionFetcher.urlTemplate = definitions.dictionaryTemplate();
        AppUtils.fontDirectory = "src/main/assets";
        String base = "android.resource://maya.org.lettris/";
        for (int music : new int[]{R.raw.hallier, R.raw.ahirabiguine_11, R.raw.satie_gnossieznne}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(base + music), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
    }

    /** Starts the activity the splash screen launched, then creates and sizes the surface. */
    public Host startGame() {
        Intent next = shadowOf(splash).getNextStartedActivity();
        activity = Robolectric.buildActivity(LettrisActivity.class, next).setup().get();
        activity.renderer.onSurfaceCreated(gl, null);
        activity.renderer.onSurfaceChanged(gl, WIDTH, HEIGHT);
        return frames(1);
    }

    public GameScene scene() {
        return activity.renderer.scene;
    }

    public GameData data() {
        return activity.renderer.gameData;
    }

    /** Draws n frames, 20 ms apart, letting the main looper run what the tasks posted. */
    public Host frames(int n) {
        for (int i = 0; i < n; i++) {
            activity.renderer.onDrawFrame(gl);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
        return this;
    }

    /** Waits for the background tasks (server, definitions) and runs what they posted. */
    public Host settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    public Host touch(float x, float y) {
        long t = SystemClock.uptimeMillis();
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        return this;
    }

    public Host swipe(float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = WIDTH / 2f, y = HEIGHT / 2f;
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        activity.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return this;
    }

    public Host key(int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        return this;
    }

    /** Touches the middle of the game button of that action, as laid out on the screen. */
    public Host press(ActionMap.Action action) {
        for (ButtonRenderer.Button b : scene().keyboard.buttons) {
            if (b.action == action) {
                return touch(b);
            }
        }
        throw new IllegalArgumentException("no button " + action);
    }

    /** Touches the middle of a button (a game, bonus or name keyboard button) as laid out on the screen. */
    public Host touch(ButtonRenderer.Button b) {
        float ratio = (float) WIDTH / HEIGHT;
        return touch((b.left + b.right + 2) / 4 * WIDTH, (1 - (b.top + b.bottom) / 2 * ratio) * HEIGHT / 2);
    }

    /** Touches a key of the on-screen name keyboard. */
    public Host touchKey(char label) {
        for (KeyboardView.Key key : scene().handmadekeyboard.keys) {
            if (key.label == label) {
                return touch(key.button);
            }
        }
        throw new IllegalArgumentException("no key " + label);
    }

    public Host menu(int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        return this;
    }

    /**
     * Plays the speech engine's part: the device's voices (a female and a male one of its locale),
     * then the engine tells the voice manager that it is bound and ready.
     */
    public Host voicesReady() {
        Locale locale = activity.getResources().getConfiguration().locale;
        for (String name : new String[]{"device-female", "device-male"}) {
            ShadowTextToSpeech.addVoice(new Voice(name, locale, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false, new HashSet<>()));
        }
        shadowOf(VoiceManager.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return this;
    }

    /** On the options screen, as a player: goes down to the voice option and picks the next voice. */
    public Host chooseVoice() {
        for (int i = 0; i < OptionKey.moUseVoice.ordinal(); i++) press(ActionMap.Action.LETTER_DOWN).frames(1);
        return press(ActionMap.Action.RIGHT).frames(1);
    }

    /** The last text the game spoke, or null. */
    public String spoken() {
        TextToSpeech tts = VoiceManager.tts;
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }
}
