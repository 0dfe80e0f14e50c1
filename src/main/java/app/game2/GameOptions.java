package app.game2;

import app.define.DefinitionConfig;
import app.speech.VoiceInfo;
import app.state.SpeechMode;
import app.ui.keyboard.AzertyLayout;
import app.ui.keyboard.KeyboardLayout;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Static game settings and state shared by the scene, the renderer, the tasks and the speech
 * classes. The per-player options that are saved live in app.render.GameOptions.
 */
public class GameOptions {

    public static final String TAG = GameOptions.class.getName();

    // game server
    public static String apiUrl = "http://localhost:8080";
    public static String AUTH_TOKEN = "lettris-static-token";
    public static boolean indexDefinitions = false;
    public static boolean onlineEnabled = false;

    // surface size, set by onSurfaceChanged; aspectRatio is the longer side over the shorter one
    public static int screenWidth;
    public static int screenHeight;
    public static float aspectRatio = 1f;
    // seconds per frame
    public static float frameSeconds;

    // voices
    public static List<VoiceInfo> availableVoices = null;
    public static VoiceInfo currentVoice;
    public static int selectedVoiceIndex = 0;
    public static SpeechMode loadMode = SpeechMode.onDemand;
    public static boolean soundEnabled = true;

    // flags
    // set when the ringer is silent: no music
    public static boolean silentMode;
    // verbose logging
    public static boolean verboseLogging = false;
    // letter type: 2 = 3D letters, 1 = cubes
    public static int letterType = 1;
    public static boolean useCache = false;
    // shows the word length buttons over the bonus panel's last places; the NEXTWORD bonuses set the length
    public static boolean wordLengthButtons = false;
    public static boolean tutorialEnabled = false;
    public static boolean bonusesDisabled = false;

    // game values
    // row of the pending high score
    public static int highScoreRow = 0;
    // most bonuses kept at once
    public static int maxBonuses = 8;
    // lifetime of a definition bonus in ms, -1 = never expires
    public static long bonusDuration = -1L;
    // interval between two bonus spawns in ms
    public static long bonusIntervalMs = 20000L;
    // joker duration in ms
    public static long jokerDurationMs = 10000L;
    public static KeyboardLayout keyboardLayout = new AzertyLayout();
    // definitions waiting to be spoken or offered; removed while iterated, filled from other threads
    public static final List<DefinitionConfig> soundEntries = new CopyOnWriteArrayList<>();

    // geometry
    public static float boardWidth, letterWidth, letterHeight, gridOffsetX, gridOffsetY, groundY;
    public static float animSpeed, lineClearDelay, cameraDistance, cameraHeight, cameraX, cameraY, cameraZ;
    public static float letterStartY, letterStartZ, replayCameraY, replayCameraZ, replayCameraRotationZ;
    public static float dropStartY, dropStartZ, dropEndZ;
    public static float letterSize = 1f;
    public static float letterDepth = 1f;
    public static float boardX = 0f, boardY = 0f, boardZ = -5f;
    public static float hudX = 0f, hudY = 0f;
    public static float originY = 0f, originZ = 0f, targetZ = 0f;
    public static float rotateDelay = 0f;

    /**
     * The index is a position in availableVoices; null until the voices are loaded or when out of
     * range.
     */
    public static VoiceInfo getVoice(int i) {
        if (availableVoices != null && i >= 0 && i < availableVoices.size()) {
            return availableVoices.get(i);
        }
        return null;
    }

    public static void setVoiceIndex(int i) {
        selectedVoiceIndex = i;
        VoiceInfo voice = getVoice(i);
        if (voice != null) {
            currentVoice = voice;
        }
    }

    /**
     * The first entry, "none", or null before the voices are loaded.
     */
    public static VoiceInfo getDefaultVoice() {
        return getVoice(0);
    }
}
