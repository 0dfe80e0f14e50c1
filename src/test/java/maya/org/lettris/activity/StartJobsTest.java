/*
 * Drives the app through Robolectric and the play Host helper to check start-up behaviour. It
 * covers the splash screen's quote, image, music and launch of the game activity, and the options
 * and score files created or read when a game starts. It also checks the screen each menu button
 * opens and the exit status, typing and saving the player name, and which track the sound service
 * is asked to play in each mode. The activities read and change static sound and voice state that
 * outlives a test, so that state is reset before each one.
 */
package maya.org.lettris.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.game2.GameOptions;
import app.game2.GameScene;
import app.gl.GameSurfaceView;
import app.gl.loader.ShaderLoader;
import app.render.control.ActionMap.Action;
import app.speech.VoiceManager;
import app.state.ChangeNameState;
import app.state.DisplayMode;
import app.state.GameState;
import app.state.MenuState;
import app.state.OptionKey;
import app.state.OptionState;
import app.state.ScoreState;
import app.tao.text.TaoLine;
import maya.org.lettris.R;
import maya.org.lettris.services.SoundService;
import play.Host;

import java.io.File;
import java.io.ObjectOutputStream;
import java.security.Permission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 1, 2, 3, 10 and 13 of the guide: splash, game start, menu buttons, change name, music. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
    /**
     * Started services and activities are all looked up through this application's shadow.
     */
    Application application = RuntimeEnvironment.getApplication();

    /**
     * Statics carry over between tests in one run; sound on, not silent and no voice manager give
     * every test the same start.
     */
    @Before
    public void freshStart() {
        GameOptions.soundEnabled = true;
        GameOptions.silentMode = false;
        VoiceManager.instance = null;
    }

    @Test
    public void splashShowsAQuoteStartsTheMusicAndLaunchesTheGame() throws Exception {
        Host host = new Host();
        String text = ((TextView) host.splash.findViewById(R.id.textView)).getText().toString();
        boolean quoted = false;
        // The splash text must end with the text of one of the loaded quote lines; |= keeps quoted
        // true once any line matches.
        for (TaoLine line : host.splash.quoteReader.lines) quoted |= text.endsWith(line.text);
        assertTrue(text, quoted);
        // The cast and getBitmap only pass if a bitmap drawable was really set on the image view.
        assertNotNull(((BitmapDrawable) ((ImageView) host.splash.findViewById(R.id.imageView)).getDrawable()).getBitmap());
        // Building the splash started the sound service with the hallier track.
        assertMusic(R.raw.hallier, shadowOf(application).getNextStartedService());
        assertEquals(LettrisActivity.class.getName(), shadowOf(host.splash).getNextStartedActivity().getComponent().getClassName());

        // a silent ringer, seen by the game activity, keeps the music off from then on
        shadowOf(application).clearStartedServices();
        ((AudioManager) application.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // Building the game activity after the ringer is silenced is what sets silentMode, as the
        // next assertion checks.
        LettrisActivity game = Robolectric.buildActivity(LettrisActivity.class).setup().get();
        assertTrue(GameOptions.silentMode);
        // A new splash built while silentMode is set starts no music at all.
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNull(shadowOf(application).getNextStartedService());

        // music switched off in the saved options
        GameOptions.silentMode = false;
        // silentMode was cleared just above, so only the saved useMusic = false can keep this next
        // splash from starting the music.
        game.renderer.gameData.settings.useMusic = false;
        game.renderer.gameData.settings.saveOptions();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void gameStartLoadsOrSavesOptionsAndScoresOpensWordsAndShowsTheMenu() throws Exception {
        // After startGame the scene is on the menu, as checked below.
        Host host = new Host().startGame();
        // Both files exist after start-up, whether they were read or written fresh.
        assertTrue(new File(application.getFilesDir(), "options.ser").exists());
        assertTrue(new File(application.getFilesDir(), "scores.ser").exists());
        assertNotNull(host.data().scoreList);
        String word = host.data().words.get(0);
        // containsWord gives 1 for a dealt word and -1 for a made-up five-letter string.
        assertEquals(1, host.data().wordBase.containsWord(word.length(), word));
        assertEquals(-1, host.data().wordBase.containsWord(5, "qzxwk"));
        GameScene scene = host.scene();
        assertTrue(scene.state instanceof MenuState);
        assertEquals(DisplayMode.dmMenu, scene.dialogMode);
        // Animations are kept per animated object, and seven objects have them once the menu is
        // up.
        assertEquals(7, scene.animations.animationsByObject.size());

        // a second start reads the saved options
        host.data().settings.playerName = "zoe";
        // The name is saved to the options file, and a second activity built afterwards reads it
        // back as its account name.
        host.data().settings.saveOptions();
        LettrisActivity again = Robolectric.buildActivity(LettrisActivity.class).setup().get();
        assertEquals("zoe", again.renderer.gameData.accountName);

        // a score file whose list can't be read gets a fresh list
        new ObjectOutputStream(application.openFileOutput("scores.ser", Context.MODE_PRIVATE)).close();
        // The file just written holds only a stream header and no object, so reading a list from
        // it fails, yet the activity must still end up with a list.
        again = Robolectric.buildActivity(LettrisActivity.class).setup().get();
        assertNotNull(again.renderer.gameData.scoreList);

        // a new surface (the GL context made again) compiles its shaders again
        int vertex = ShaderLoader.loadVertexShader("pixelVertexShader", R.raw.per_pixel_vertex_shader);
        host.activity.renderer.onSurfaceCreated(host.gl, null);
        assertNotEquals(vertex, ShaderLoader.loadVertexShader("pixelVertexShader", R.raw.per_pixel_vertex_shader));

        // a device with OpenGL ES 2.0 only: an ES 2 view, shown once the window has focus
        ActivityController<LettrisActivity> es2 = Robolectric.buildActivity(LettrisActivity.class);
        ConfigurationInfo config = new ConfigurationInfo();
        // 0x20000 is Android's code for OpenGL ES 2.0, with the major version in the upper 16 bits
        // and the minor version in the lower 16.
        config.reqGlEsVersion = 0x20000;
        // The configuration is set before setup runs, while the view is still to be created.
        shadowOf((ActivityManager) es2.get().getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(config);
        // windowFocusChanged(true) plays the focus event that the visibility check below depends
        // on.
        GameSurfaceView view = es2.setup().windowFocusChanged(true).get().glView;
        // GLSurfaceView keeps the client version in this private field and has no getter for it,
        // so it is read by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(view, "mEGLContextClientVersion"));
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test
    public void menuButtonsOpenEachScreen() throws Exception {
        Host host = new Host().startGame();
        // Each press is followed by two frames so the scene can switch state before it is checked.
        assertTrue(host.press(Action.START).frames(2).scene().state instanceof GameState);
        // The menu item brings back the menu so the next button press acts there.
        host.menu(R.id.menu).frames(2);
        assertTrue(host.press(Action.OPTONS).frames(2).scene().state instanceof OptionState);
        assertTrue(host.press(Action.CHANGE_NAME).frames(2).scene().state instanceof ChangeNameState);
        host.menu(R.id.menu).frames(2);
        assertTrue(host.press(Action.SCORES).frames(2).scene().state instanceof ScoreState);
        host.menu(R.id.menu).frames(2);

        // System.exit would end the test JVM, so a security manager records the status and throws
        // instead; the empty checkPermission leaves every other action allowed.
        SecurityManager before = System.getSecurityManager();
        final int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            @Override public void checkPermission(Permission perm) {}
            @Override public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit");
            }
        });
        try {
            host.press(Action.EXIT);
        } catch (SecurityException expected) {
        } finally {
            // The previous manager is restored in finally so later tests run without the stub.
            System.setSecurityManager(before);
        }
        // exit[0] stays -1 unless checkExit ran, so 0 shows the exit button asked to exit with
        // status 0.
        assertEquals(0, exit[0]);
    }

    @Test
    public void changeNameTypesAndStoresThePlayerName() throws Exception {
        Host host = new Host().startGame();
        host.press(Action.OPTONS).frames(2).press(Action.CHANGE_NAME).frames(2);
        GameScene scene = host.scene();
        // The current name is kept because typed keys are appended to it.
        String before = scene.playerName;
        assertTrue(scene.scoreboard.visible);
        host.key(KeyEvent.KEYCODE_Z).key(KeyEvent.KEYCODE_O);
        assertEquals(before + "zo", scene.playerName);
        host.key(KeyEvent.KEYCODE_ENTER).frames(2);
        // Enter stores the typed name in the options in lower case and returns to the menu.
        assertEquals((before + "zo").toLowerCase(), scene.optionsData.playerName);
        assertTrue(scene.state instanceof MenuState);

        // the on-screen keyboard: 'E' then '>' stores the name in the saved options
        host.press(Action.OPTONS).frames(2).press(Action.CHANGE_NAME).frames(2);
        // Unlike the Enter path above, the on-screen 'E' keeps its capital in the stored name, and
        // '>' confirms the name.
        String typed = scene.playerName + "E";
        host.touchKey('E');
        host.touchKey('>');
        host.frames(2);
        assertTrue(scene.state instanceof MenuState);
        // Loading the options from storage shows the name was written to the file, not only kept
        // in the scene.
        assertEquals(typed, app.render.GameOptions.load(application).playerName);
    }

    @Test
    public void musicFollowsTheModeAndStopsWhenSwitchedOff() throws Exception {
        Host host = new Host().startGame().voicesReady();
        // music is off in the default options: switch it on on the options screen
        host.press(Action.OPTONS).frames(2);
        // One LETTER_DOWN per ordinal of moUseMusic moves the option cursor from the first option
        // down to the music option.
        for (int i = 0; i < OptionKey.moUseMusic.ordinal(); i++) host.press(Action.LETTER_DOWN).frames(1);
        // RIGHT on the music option switches it on.
        host.press(Action.RIGHT).frames(1);
        assertTrue(host.data().settings.useMusic);
        // Started services are cleared so the next lookup returns only what the next screen
        // starts.
        shadowOf(application).clearStartedServices();
        host.press(Action.CHANGE_NAME).frames(2);
        // Each mode asks for its own track: one for the change-name screen, another for the menu
        // and a third, looping one for the game.
        assertMusic(R.raw.satie_gnossieznne, shadowOf(application).getNextStartedService());
        host.menu(R.id.menu).frames(2);
        assertMusic(R.raw.hallier, shadowOf(application).getNextStartedService());
        host.press(Action.START).frames(2);
        Intent game = shadowOf(application).getNextStartedService();
        assertMusic(R.raw.ahirabiguine_11, game);
        assertTrue(game.getBooleanExtra("looping", false));

        // the service plays what it is given
        SoundService service = Robolectric.buildService(SoundService.class, game).create().startCommand(0, 1).get();
        // The shadow media player records the resource id it was set up with.
        assertEquals(R.raw.ahirabiguine_11, ((ShadowMediaPlayer) Shadow.extract(service.player)).getSourceResId());

        // music switched off: the service stops and no mode starts it again
        host.menu(R.id.options).frames(2);
        for (int i = 0; i < OptionKey.moUseMusic.ordinal(); i++) host.press(Action.LETTER_DOWN).frames(1);
        shadowOf(application).clearStartedServices();
        // Empties the queue of stopped services, so the next read shows only the stop caused by
        // switching the music off.
        while (shadowOf(application).getNextStoppedService() != null) { }
        host.press(Action.RIGHT).frames(1);
        assertFalse(host.data().settings.useMusic);
        assertEquals(SoundService.class.getName(), shadowOf(application).getNextStoppedService().getComponent().getClassName());
        host.press(Action.RESTART).frames(2);
        assertTrue(host.scene().state instanceof GameState);
        // After a restart into the game, no service is started while the music is off.
        assertNull(shadowOf(application).getNextStartedService());
    }

    /**
     * Checks that the intent targets SoundService and carries the given track in its "id" extra; 0
     * comes back if the extra is missing.
     */
    static void assertMusic(int id, Intent intent) {
        assertEquals(SoundService.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", 0));
    }
}
