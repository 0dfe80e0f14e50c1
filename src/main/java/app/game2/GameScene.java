/*
 * Implements the game's 3D scene on top of the base app.game.GameScene: it turns touches and key
 * presses into game actions, edits and saves options, handles player-name entry, and draws each
 * frame according to the current display mode. The input handlers mostly set pending flags, and
 * drawFrame applies one queued state change per frame before it draws, so state objects are only
 * swapped on the render side. setMode keeps dialogMode, bonuses, button layouts, camera target and
 * music in step, and must run after wordPanel exists to do more than flag the scoreboard.
 * computeLetterDim and initScene write the shared GameOptions statics that the grid, letter
 * dropper and camera read. One flag, nameEntryActive, drives both the on-screen name keyboard and
 * the timed joker phase of the game mode.
 */
package app.game2;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import app.buffer.VertexBuffer;
import app.gl.loader.ShaderLoader;
import app.gl.loader.TextureLoader;
import app.model.AnimationManager;
import app.model.BaseModelRenderer;
import app.model.CompositeNode;
import app.model.ModelBatchRenderer;
import app.model.RenderNode;
import app.shadow.ShadowRenderer;
import app.model.WaterRenderer;
import app.model.ShadedObject;
import engine.gl.font.FontAtlas;
import app.game.ColorPalette;
import app.game.bonus.BonusItem;
import app.game.bonus.BonusManager;
import app.board.CharGrid;
import app.board.GameData;
import app.board.LetterBoard;
import app.board.DefinitionLoader;
import app.render.OptionsBoard;
import app.scores.WordEntry;
import app.scores.ScoreList;
import app.scores.ScoreRenderer;
import app.render.control.ActionMap;
import app.ui.keyboard.KeyboardState;
import app.ui.keyboard.KeyboardView;
import app.game.letters.GridRunner;
import app.game.letters.LetterDropper;
import app.game.letters.LetterSprite;
import app.game.letters.AnimatedText;
import app.render.scene.BoardGeometry;
import app.game2.scene.SceneLights;
import app.gl.water.Vector3f;
import app.define.DefinitionConfig;
import app.speech.VoiceInfo;
import app.speech.VoiceManager;
import app.state.BaseState;
import app.state.ChangeNameState;
import app.state.DisplayMode;
import app.state.GameState;
import app.state.MenuState;
import app.state.OptionKey;
import app.state.OptionState;
import app.state.ScoreState;
import app.state.SpeechMode;
import app.state.SpeedMode;
import app.state.WordListMode;
import app.view.LetterAtlas;
import app.tao.text.TextRenderer;
import app.tao.text.TextSpec;
import support.compat.text.util.TextCleaner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import maya.org.lettris.R;
import maya.org.lettris.services.SoundService;

/**
 * gl, shader, viewMatrix, modelMatrix2 and context are used throughout but not declared here, so
 * they come from the base scene class; shader is the font used for all 2D overlay text.
 */
public class GameScene extends app.game.GameScene {
    public static final String TAG = GameScene.class.getName();
    /**
     * Holds the found-word list (scores) and the discarded-word list (pendingScores) drawn in
     * display mode 1; scoreCount() also feeds the score text and every high-score update.
     */
    public DefinitionLoader wordPanel;
    /**
     * Button panel hit-tested first by handleTouch, and the only panel read by handleMenuTouch and
     * by pressNameKey outside name entry; reloadGlResources lays it out for the current
     * dialogMode.
     */
    public ButtonRenderer keyboard;
    /**
     * Bonus button panel, consulted in handleTouch only when the main panel reports no action.
     * drawFrame drops expired bonuses from it under its own lock.
     */
    public BonusButtonManager bonusButtons;
    /**
     * Bonus stock; setMode fills it on entering mode 1 and clears it in every other mode, and each
     * use in handleTouch removes the bonus it came from.
     */
    public BonusManager powerUps;
    /**
     * On-screen letter keyboard used for name entry and for typing in the joker phase; its key
     * state also drives the random key highlight drawn in mode 1.
     */
    public KeyboardView handmadekeyboard;
    public CharGrid boardState;
    public int score;
    /**
     * High-score list whose pending row is rewritten with each name keystroke.
     */
    public ScoreList highScores;
    public FontAtlas fontA;
    public FontAtlas fontB;
    /**
     * Current game state object; transitions replace it with a new MenuState, GameState and so on,
     * always passing on the same gameData.
     */
    public BaseState state;
    /**
     * Read in mode 1 for the forced word length; nothing here assigns it, while handleTouch writes
     * lengthLimit through state, so both must share a GameData for the text to follow a bonus.
     */
    public BaseState gameState;
    /**
     * Set by computeLetterDim to dropEndZ - dropStartZ and copied into letterSet.
     */
    public double fallDistance;
    public OptionsBoard optionsBoard;
    public ModelLoader letterFactory;
    public ScoreRenderer scoreboard;
    public AnimationManager animations;
    public CameraController camera;
    public WaterRenderer waterRenderer;
    public LetterBoard grid;
    public WaterRenderer waterSurface;
    public ShadowRenderer shadowPass;
    public TextureLoader textureLoader;
    public CompositeNode letterScene;
    public FontAtlas debugFont;
    public ShaderLoader shaderLoader;
    public LetterAtlas titleGlyphs;
    public VoiceManager voiceManager;
    public LetterAtlas scoreGlyphs;
    public TextRenderer textLayout;
    public LetterAtlas letterGlyphs;
    /**
     * Owns the two letter runners, falling and stuckLetter, which touch controls move and
     * drawFrame draws.
     */
    public LetterDropper letterSet;
    /**
     * Light state mutated every frame by drawFrame: swing direction, positions, colours and the
     * point-light matrices.
     */
    public SceneLights sceneLights;
    public String glVersion;
    public RenderNode decorLayer;
    public RenderNode debugNode;
    public BaseModelRenderer background;
    public String debugNodeName;
    public FontAtlas titleFont;
    public FontAtlas scoreFont;
    public FontAtlas messageFont;
    /**
     * Display mode whose ordinal picks the drawFrame branch and the name-key routing; only setMode
     * assigns it. Branches switch on ordinal, so reordering DisplayMode changes behaviour.
     */
    public DisplayMode dialogMode;
    public boolean initialized = false;
    /**
     * Set to true each time state is replaced; nothing in this class reads it back.
     */
    public boolean stateChanged = false;
    /**
     * Doubles as the name-entry switch and as the timed joker phase in mode 1: drawFrame ends it
     * after jokerDurationMs, and typing the right letter also ends it.
     */
    public boolean nameEntryActive = false;
    /**
     * Set when reloadGlResources finds no current EGL context, so the button layouts were not
     * rebuilt.
     */
    public boolean glContextLost = false;
    public float[] projectionMatrix = new float[16];
    public float[] viewMatrix2 = new float[16];
    /**
     * Shader ids loaded once in setMode mode 1; 0 means not loaded yet.
     */
    public int pixelVertexShader = 0;
    public int pixelFragmentShader = 0;
    public int screenWidth = 0;
    public int screenHeight = 0;
    /**
     * The pending* flags are set by input handlers and consumed by drawFrame, at most one per
     * frame.
     */
    public boolean pendingGameStart = false;
    public boolean pendingOptionScreen = false;
    public boolean pendingMenu = false;
    public boolean pendingChangeName = false;
    /**
     * Starts at 20 and is only displayed here; nothing in this class updates it.
     */
    public float fps = 20.0F;
    public long lastFpsTime = 0L;
    public long frameCount = 0L;
    /**
     * Set by handleMenuTouch when the touch changed the decor.
     */
    public boolean needsRefresh = false;
    public boolean pendingScoreScreen = false;
    /**
     * Start of the joker phase in milliseconds, or -1 while the next drawFrame has yet to stamp
     * it.
     */
    public long nameEntryStart = -1L;
    public boolean loaded = false;
    /**
     * Decor the scene was built for; handleMenuTouch compares it with optionsData.decorType to
     * detect a change, and stateHolderDecor overwrites it.
     */
    public BoardGeometry.DecorType currentDecor = BoardGeometry.DecorType.volcan;
    public float frameSeconds = 0.0F;
    public long lastUpdateTime = 0L;
    /**
     * Starts inactive with no node, so the position and speed lines in drawScore and drawNameEntry
     * stay hidden until both active and node are set.
     */
    public PlayerState playerState = new PlayerState(null);
    public long startTime = -1L;
    /**
     * Y rotation applied to letterScene in display mode 5.
     */
    public float angleInDegrees = 0.0F;
    public float rotationStep = 0.005F;
    public boolean firstFrame = true;
    /**
     * A queued key press: drawFrame hands pendingKeyChar to letterSet.setNextLetter and then
     * clears the flag.
     */
    public boolean pendingKeyPress = false;
    public char pendingKeyChar = '\0';
    /**
     * Per-node running min/max translations for the debug overlay, one slot per tracked node; the
     * constructors fill all 20.
     */
    public Bounds[] bounds;
    public app.render.GameOptions optionsData;
    public String playerName;
    /**
     * Projection used for 2D text; it is multiplied with viewMatrix into modelMatrix2 before each
     * overlay.
     */
    public float[] projMatrix = new float[16];
    public app.define.DefinitionLoader dictionary;
    public app.tao.text.TaoQuotes narrator;
    public app.tao.text.LetterRenderer textLabel, goldLabel, scoreLabel;
    public engine.model.SkyboxRenderer skybox;
    public app.model.Quad plane;
    public app.gl.water.WaterShader waterShader;
    public app.model.TextureShaderLoader fallingTrail, stuckTrail;
    public boolean scrollMovesZ = false;
    public boolean debugInfoShown = false;

    /**
     * Draws the debug overlay: GL version at the top, then FPS, angle and screen size from a fixed
     * y of 150 downwards, then the min/max bounds of four nodes. Each drawNodeBounds call returns
     * the y for the next one, so the blocks stack, and a null node takes no lines.
     */
    public void drawDebugInfo() {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        // modelMatrix2 = projMatrix × viewMatrix is the text transform; it must be built before
        // setColor, which takes it.
        Matrix.multiplyMM(modelMatrix2, 0, projMatrix, 0, viewMatrix, 0);
        shader.setColor(1.0F, 1.0F, 1.0F, 1.0F, modelMatrix2);
        shader.drawText(" glVersion = " + glVersion, 0.0F, screenHeight / 2 - 50, 0.0F, 0.0F);
        shader.flush();
        int centerShiftUp = screenHeight / 2 - 50;
        shader.setColor(1.0F, 1.0F, 1.0F, 1.0F, modelMatrix2);
        float fpsLine = 150;
        shader.drawText(" FPS = " + fps, 0.0F, fpsLine, 0.0F, 0.0F);
        float angleLine = (int) (fpsLine - shader.lineHeight());
        shader.drawText(" angleInDegrees = " + angleInDegrees, 0.0F, angleLine, 0.0F, 0.0F);
        int boundsTop = (int) (centerShiftUp - shader.lineHeight());
        int sizeLine = (int) (angleLine - shader.lineHeight());
        shader.drawText(" width = " + screenWidth + " height = " + screenHeight, 0.0F, sizeLine, 0.0F, 0.0F);
        // With screenHeight 800 and lineHeight 20, centerShiftUp is 350, boundsTop 330, and the
        // first bounds block starts at 310; each non-null node then uses two lines.
        int index = drawNodeBounds((int) (boundsTop - shader.lineHeight()), 0, debugNode, debugNodeName);
        index = drawNodeBounds(index, 1, letterSet.falling, "farLettre");
        index = drawNodeBounds(index, 2, letterSet.stuckLetter, "fallingLettre");
        drawNodeBounds(index, 3, grid, "grid");
        shader.flush();
    }

    /**
     * Draws the HUD text from y = screenHeight / 2 - 50 downwards; each optional line lowers
     * centerShiftUp by one line height, so the lines stay packed whatever is enabled. Mode 0
     * passes false and gets only the FPS, tutorial and player lines.
     */
    public void drawScore(boolean showScore) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        Matrix.multiplyMM(modelMatrix2, 0, projMatrix, 0, viewMatrix, 0);
        int centerShiftUp = screenHeight / 2 - 50;
        String scoreLine = " Score: " + score + "( " + wordPanel.scoreCount() + " )";
        shader.setColor(1.0F, 1.0F, 1.0F, 1.0F, modelMatrix2);
        if (showScore) {
            float line = centerShiftUp;
            shader.drawText(scoreLine, 0.0F, line, -0.01F, 0.0F);
            // The offset is the line height times the score line's length plus 2; a 20-character
            // line with lineHeight 20 gives 440, passed as the fourth drawText argument.
            float letterWidth = scoreLine.length() + 2;
            float offset = shader.lineHeight() * letterWidth;
            shader.drawText("( " + wordPanel.scoreCount() + " )", 0.0F, line, offset + -0.01F, 0.0F);
            centerShiftUp = (int) (line - shader.lineHeight());
        }
        // Read from optionsData, which the FPS option toggles in handleMenuTouch.
        if (optionsData.displayFps) {
            float line = centerShiftUp;
            shader.drawText(" FPS = " + fps, -0.01F, line, 0.0F, 0.0F);
            centerShiftUp = (int) (line - shader.lineHeight());
        }
        if (GameOptions.tutorialEnabled) {
            float line = centerShiftUp;
            shader.drawText(playerName, -0.01F, line, 0.0F, 0.0F);
            centerShiftUp = (int) (line - shader.lineHeight());
        }
        PlayerState player = this.playerState;
        if (player.active && player.node != null) {
            // The position line first moves down one extra line height, leaving a blank line above
            // it.
            float line = (int) (centerShiftUp - shader.lineHeight());
            shader.drawText(" Position = " + playerState.node.getTranslateX() + " y = " + playerState.node.getTranslateY()
                    + " z = " + playerState.node.getTranslateZ(), -0.01F, line, 0.0F, 0.0F);
            int speedLine = (int) (line - shader.lineHeight());
            shader.drawText(" Speed = 0.05", -0.01F, speedLine, 0.0F, 0.0F);
        }
        shader.flush();
    }

    /**
     * Builds a fresh AnimationManager that flies the title letters "LETTRIS" from a common start
     * point to a centred row, one letter every 1000 ms, each with a second linked animation. The
     * manager is only assigned to animations at the end, so drawFrame keeps drawing the old one
     * until then.
     */
    public final void createTitleLetters() {
        String text = "lettris".toUpperCase();
        BoardGeometry.DecorType decor = this.currentDecor;
        ModelLoader loader = letterFactory;
        AnimationManager manager = new AnimationManager();
        float startX;
        float targetY;
        float size;
        float targetZ;
        // Decor ordinal 0 uses size 5: startX = -(7 × 5 / 2) + 2.5 = -15, giving letters at -15,
        // -10, … 15. Other decors use size 1: startX = -3.5 + 0.5 = -3, giving -3 … 3.
        if (decor.ordinal() != 0) {
            startX = -(text.length() * 1.0F / 2.0F) + 0.5F;
            size = 1.0F;
            targetY = 6.0F;
            targetZ = -5.0F;
        } else {
            startX = -(text.length() * 5.0F / 2.0F) + 2.5F;
            targetZ = -23.0F;
            targetY = 43.0F;
            size = 5.0F;
        }
        long initialDelay = 0L;
        for (int cpt = 0; cpt < text.length(); cpt++) {
            // A null drawer skips the letter without advancing the delay, so the remaining letters
            // keep their one-second spacing.
            RenderNode letter = loader.createLetterDrawer(text.charAt(cpt), size);
            if (letter != null) {
                // Every letter starts at (0, 10, 20) and is moved to its slot by the first
                // animation; the cast on the next line requires the drawer to be a
                // ModelBatchRenderer.
                letter.setTranslation(0.0F, 10.0F, 20.0F);
                ((ModelBatchRenderer) letter).colorWeights = ColorPalette.weightsFor(text.charAt(cpt));
                // Slot x is cpt × size + startX; with size 1, the third letter (cpt 2) lands at x
                // = -1.
                float letterX = cpt * size + startX;
                AnimationManager.Animation anim = manager.addAnimation(letter, true, size, initialDelay, 400L, letterX, targetY, targetZ, 0.0F, 0.0F, 0.0F);
                // The second animation has no delay and targets 4 units higher and 3 units further
                // back; its start is set to the first animation's end point and parent links it to
                // anim.
                AnimationManager.Animation anim2 = manager.addAnimation(letter, true, size, 0L, 325L, letterX, targetY + 4.0F, targetZ - 3.0F, 0.0F, 0.0F, 0.0F);
                anim2.startX = letterX;
                anim2.startY = targetY;
                anim2.startZ = targetZ;
                anim2.parent = anim;
                // Only the first animation of each letter takes the growing delay: 0, 1000, 2000
                // ms and so on.
                initialDelay += 1000L;
            }
        }
        // Swapping the whole manager replaces any title animation still running.
        animations = manager;
    }

    /**
     * Handles a touch on the on-screen name keyboard and returns the key's first character, or ' '
     * when no name key was hit. '>' commits and returns to the menu, '<' deletes, and space,
     * letters and digits append; each edit refreshes the label or pending score row according to
     * dialogMode.
     */
    public char pressNameKey(float x, float y, boolean enterPressed) {
        DisplayMode enterNameMode = DisplayMode.dmEnterName;
        DisplayMode changeNameMode = DisplayMode.dmChangeName;
        // The key is hit-tested even outside name entry, but it only counts while nameEntryActive
        // is set and the result is not NOP.
        ActionMap action = handmadekeyboard.hitTest(x, y);
        if (nameEntryActive && action.action != ActionMap.Action.NOP) {
            String charcode = action.bindings.get("KEY_CHARCODE");
            Log.d(TAG, "onEnterNamePressUp charcode of pressed key : " + charcode);
            if (charcode.charAt(0) == '>') {
                // With enterPressed the typed name is stored as the options player name and the
                // account name and saved as settings; otherwise only the score is saved.
                if (enterPressed) {
                    optionsData.playerName = playerName;
                    GameData gameData = state.gameData;
                    gameData.accountName = playerName;
                    gameData.saveSettings();
                } else {
                    state.gameData.saveScore();
                }
                Log.d(TAG, "enter playername and return to menu");
                // Commit ends name entry directly, without going through the pending flags that
                // drawFrame reads.
                state = new MenuState(this, state.gameData);
                stateChanged = true;
                nameEntryActive = false;
            } else if (charcode.charAt(0) == '<') {
                // Backspace on an empty name changes nothing and leaves the scoreboard texture as
                // it was.
                if (playerName.length() > 0) {
                    Log.d(TAG, "remove playername char");
                    playerName = playerName.substring(0, playerName.length() - 1);
                    if (dialogMode == changeNameMode) {
                        scoreboard.label = playerName;
                    }
                    // In enter-name mode the pending high-score row at highScoreRow shows the
                    // name as it is typed.
                    if (dialogMode == enterNameMode) {
                        highScores.updateWord(GameOptions.highScoreRow, playerName, score, wordPanel.scoreCount());
                    }
                    // Marks the scoreboard texture stale, so drawScoreboard redraws the scores on
                    // its next frame unless pendingRedraw is set.
                    scoreboard.textureStale = true;
                }
            } else if (charcode.charAt(0) == ' ' && playerName.length() <= 12) {
                // The check is length <= 12, so a name can reach 13 characters: a 12-character
                // name accepts one more key, and only then is the next key refused.
                playerName = playerName + charcode;
                if (dialogMode == changeNameMode) {
                    scoreboard.label = playerName;
                }
                if (dialogMode == enterNameMode) {
                    highScores.updateWord(GameOptions.highScoreRow, playerName, score, wordPanel.scoreCount());
                }
                scoreboard.textureStale = true;
            } else if (playerName.length() <= 12
                    && (Character.isLetter(charcode.charAt(0)) || Character.isDigit(charcode.charAt(0)))) {
                // Any other character is appended only when it is a letter or digit, under the
                // same 13-character bound.
                playerName = playerName + charcode;
                if (dialogMode == changeNameMode) {
                    scoreboard.label = playerName;
                }
                if (dialogMode == enterNameMode) {
                    highScores.updateWord(GameOptions.highScoreRow, playerName, score, wordPanel.scoreCount());
                }
                scoreboard.textureStale = true;
            }
            Log.d(TAG, "onEnterNamePressUp : handmade keyboard pressed type : " + action.action);
            Log.d(TAG, "onEnterNamePressUp : handmade keyboard pressed charcode : " + charcode);
            // Returns the first character even for the control keys, so callers receive '>' or '<'
            // as well.
            return charcode.charAt(0);
        }
        // Outside name entry, only the menu button is honoured here. Like the touch handler, it
        // only sets a flag that drawFrame acts on.
        if (keyboard.hitTest(x, y).action.ordinal() == 11) {
            pendingMenu = true;
        }
        return ' ';
    }

    /**
     * Routes a touch during play. A key on the on-screen keyboard wins while nameEntryActive is
     * set; otherwise the action from the main panel, or from the bonus panel when the main panel
     * has none, is dispatched by its ordinal.
     */
    public void handleTouch(float x, float y) {
        ActionMap.Action none = ActionMap.Action.NOP;
        ActionMap action = keyboard.hitTest(x, y);
        // The bonus panel is only asked when the main panel returned null or NOP, so main panel
        // buttons cover any bonus button beneath them.
        if (action == null || action.action == none) {
            action = bonusButtons.hitTest(x, y);
        }
        ActionMap keyAction = handmadekeyboard.hitTest(x, y);
        if (nameEntryActive && keyAction.action != none) {
            String charcode = keyAction.bindings.get("KEY_CHARCODE");
            Log.d(TAG, "handmade keyboard pressed type : " + keyAction.action);
            Log.d(TAG, "handmade keyboard pressed charcode : " + charcode);
            // Locks the scene as setMode, onKey and computeLetterDim do, so a key is not applied
            // while the mode or letters are being reset.
            synchronized (this) {
                char upperCode = Character.toUpperCase(charcode.charAt(0));
                int mode = dialogMode.ordinal();
                // In mode 1 the uppercased key is typed into the letter dropper and a true result
                // ends the joker phase; modes 3 and 7 treat it as a name key; any other mode
                // ignores it.
                if (mode != 1) {
                    if (mode == 3 || mode == 7) {
                        onHandmadeNameKey(charcode);
                    }
                } else if (letterSet.typeLetter(upperCode)) {
                    nameEntryActive = false;
                }
            }
            return;
        }
        // Dispatches on the ActionMap.Action ordinal, so the case numbers depend on the enum's
        // declaration order.
        switch (action.action.ordinal()) {
            case 1: {
                // Moves stuckLetter when there is one, otherwise the falling letter; with neither,
                // the touch does nothing.
                GridRunner falling = letterSet.stuckLetter;
                if (falling == null) {
                    GridRunner next = letterSet.falling;
                    if (next != null) {
                        next.moveBackward();
                        return;
                    }
                }
                if (falling != null) {
                    falling.moveBackward();
                }
                return;
            }
            case 2: {
                GridRunner falling = letterSet.stuckLetter;
                if (falling == null) {
                    GridRunner next = letterSet.falling;
                    if (next != null) {
                        next.moveForward();
                        return;
                    }
                }
                if (falling != null) {
                    falling.moveForward();
                }
                return;
            }
            case 3:
                // Ends the current letter animation in the dropper.
                letterSet.finishAnimation();
                return;
            // Sets a flag only; drawFrame performs the switch to MenuState on its next frame.
            case 11:
                pendingMenu = true;
                return;
            // The joker goes on the preview letter and starts the timed entry phase. drawFrame
            // clears the joker once jokerDurationMs has passed.
            case 14: {
                // With no falling letter the joker is not consumed and the phase does not start.
                GridRunner runner = letterSet.falling;
                if (runner != null) {
                    runner.setJoker(true);
                    Log.d(TAG, "JOKER used");
                    powerUps.removeBonus(action.bonus);
                    startNameEntry();
                }
                return;
            }
            // The bonuses with ordinals 15 to 20 force the wanted word length to 3 to 8 through
            // lengthLimit. -1 means the minWordSize option applies (see the size text in
            // drawFrame). They only act while the state is a GameState, but the bonus is consumed
            // either way.
            case 15:
                Log.d(TAG, "NEXTWORD3 used");
                powerUps.removeBonus(action.bonus);
                if (state instanceof GameState) {
                    ((GameState) state).gameData.lengthLimit = 3;
                }
                return;
            case 16:
                Log.d(TAG, "NEXTWORD4 used");
                powerUps.removeBonus(action.bonus);
                if (state instanceof GameState) {
                    ((GameState) state).gameData.lengthLimit = 4;
                }
                return;
            case 17:
                Log.d(TAG, "NEXTWORD5 used");
                powerUps.removeBonus(action.bonus);
                if (state instanceof GameState) {
                    ((GameState) state).gameData.lengthLimit = 5;
                }
                return;
            case 18:
                Log.d(TAG, "NEXTWORD6 used");
                powerUps.removeBonus(action.bonus);
                if (state instanceof GameState) {
                    ((GameState) state).gameData.lengthLimit = 6;
                }
                return;
            case 19:
                Log.d(TAG, "NEXTWORD7 used");
                powerUps.removeBonus(action.bonus);
                if (state instanceof GameState) {
                    ((GameState) state).gameData.lengthLimit = 7;
                }
                return;
            case 20:
                Log.d(TAG, "NEXTWORD8 used");
                powerUps.removeBonus(action.bonus);
                if (state instanceof GameState) {
                    ((GameState) state).gameData.lengthLimit = 8;
                }
                return;
            case 21: {
                Log.d(TAG, "DEFINITION used");
                powerUps.removeBonus(action.bonus);
                // Queues a DefinitionConfig built with the button's bindings on
                // GameOptions.soundEntries after consuming the bonus.
                DefinitionConfig c = new DefinitionConfig(2, action.bindings);
                GameOptions.soundEntries.add(c);
                return;
            }
            // These three bonus kinds are only removed from the stock here.
            case 22:
            case 23:
            case 24:
                powerUps.removeBonus(action.bonus);
                return;
            default:
                return;
        }
    }

    /**
     * Handles a touch on the options and menu screens and always returns 1. Navigation and value
     * buttons edit optionsBoard.options; a value change is then applied to the grid, letters,
     * music and voice and saved. Menu buttons only set pending flags for drawFrame, and ordinal 26
     * ends the process.
     */
    public int handleMenuTouch(float x, float y) {
        OptionKey voiceKey = OptionKey.moUseVoice;
        ButtonRenderer panel = keyboard;
        // With no panel the touch is ignored.
        if (panel != null) {
            int ordinal = panel.hitTest(x, y).action.ordinal();
            // 0 = previous option, 1 = next option, 2 = decrease value, 3 = increase value, 5 = none
            int direction = 5;
            switch (ordinal) {
                case 1:
                    direction = 2;
                    break;
                case 2:
                    direction = 3;
                    break;
                case 3:
                    // Ordinal 3 leaves direction at 5, so the touch changes nothing but the resets
                    // below still run.
                    break;
                case 26:
                    // System.exit ends the process at once; nothing after it runs.
                    System.exit(0);
                    break;
                case 6:
                    direction = 0;
                    break;
                case 7:
                    direction = 1;
                    break;
                // Ordinals 8 and 10 both queue a game start.
                case 8:
                case 10:
                    pendingGameStart = true;
                    break;
                case 9:
                    pendingOptionScreen = true;
                    break;
                case 11:
                    pendingMenu = true;
                    break;
                case 12:
                    pendingScoreScreen = true;
                    break;
                case 13:
                    pendingChangeName = true;
                    break;
                default:
                    break;
            }
            // A decor changed on an earlier touch makes the scoreboard rebuild its GL data and
            // texture, since initBoard takes the decor kind.
            if (currentDecor != optionsData.decorType) {
                ScoreRenderer board = scoreboard;
                board.initialized = false;
                board.textureStale = true;
            }
            // currentDecor takes the decor saved by earlier touches before the switch below can
            // change decorType. That way the comparison after saving sees a decor changed by this
            // touch and asks for a refresh.
            currentDecor = optionsData.decorType;
            // initOptions comes first, then every changed flag is cleared, so only the option
            // edited by this touch is marked; the voice check near the end relies on that.
            optionsBoard.options.initOptions();
            for (app.render.GameOptions.Option option : optionsBoard.options.options) {
                option.changed = false;
            }
            boolean changed = false;
            if (direction == 0) {
                if (optionsBoard.selectedIndex > 0) {
                    optionsBoard.selectedIndex = optionsBoard.selectedIndex - 1;
                }
            } else if (direction == 1) {
                // selectedIndex stays within 0 to 9 and is used directly as an OptionKey ordinal.
                if (optionsBoard.selectedIndex < 9) {
                    optionsBoard.selectedIndex = optionsBoard.selectedIndex + 1;
                }
            } else if (direction == 2 || direction == 3) {
                boolean increase = direction == 3;
                // The selected row is the OptionKey with that ordinal, and the switch below
                // dispatches on the same ordinal.
                OptionKey selectedKey = OptionKey.values()[optionsBoard.selectedIndex];
                app.render.GameOptions.Option option = optionsBoard.options.findOption(selectedKey);
                if (option == null) {
                    Log.w(OptionsBoard.TAG, "option null for " + selectedKey);
                } else {
                    option.changed = true;
                }
                app.render.GameOptions data = optionsBoard.options;
                // Assumed true for a value button; the default case resets it so unhandled keys
                // trigger no save or relayout.
                changed = true;
                switch (selectedKey.ordinal()) {
                    case 0: {
                        if (increase) {
                            // Grid size is kept within 4 to 12. Lowering it also lowers
                            // minWordSize so that the wanted word length never exceeds the grid
                            // size.
                            if (data.gridSize < 12) {
                                data.gridSize = data.gridSize + 1;
                            } else {
                                data.gridSize = 12;
                            }
                        } else {
                            if (data.gridSize > 4) {
                                data.gridSize = data.gridSize - 1;
                                if (data.minWordSize > data.gridSize) {
                                    data.minWordSize = data.gridSize;
                                }
                            } else {
                                data.gridSize = 4;
                            }
                        }
                        option.value = data.gridSize;
                        break;
                    }
                    // Speed cycles through three values: ordinal 2 plus one wraps to 0, and
                    // ordinal 0 minus one wraps to 2. The option row, the data field and
                    // applySpeed are all updated.
                    case 1: {
                        int next;
                        if (increase) {
                            next = data.speed.ordinal() + 1;
                            if (next >= 3) {
                                next = 0;
                            }
                        } else {
                            next = data.speed.ordinal() - 1;
                            if (next < 0) {
                                next = 2;
                            }
                        }
                        data.findOption(OptionKey.moSpeed).value = SpeedMode.values()[next];
                        data.speed = SpeedMode.values()[next];
                        data.applySpeed();
                        break;
                    }
                    case 2: {
                        if (increase) {
                            // minWordSize is kept within 3 and gridSize.
                            if (data.minWordSize < data.gridSize) {
                                data.minWordSize = data.minWordSize + 1;
                            } else {
                                data.minWordSize = data.gridSize;
                            }
                        } else {
                            if (data.minWordSize > 3) {
                                data.minWordSize = data.minWordSize - 1;
                            } else {
                                data.minWordSize = 3;
                            }
                        }
                        data.findOption(OptionKey.moResultFilter).value = data.minWordSize;
                        break;
                    }
                    // Letter origin cycles through three values like speed. Only the decrease
                    // direction also toggles dataSource before the dictionary mode is updated.
                    case 3: {
                        int next;
                        if (increase) {
                            next = data.letterOrigin.ordinal() + 1;
                            if (next >= 3) {
                                next = 0;
                            }
                        } else {
                            data.dataSource = !data.dataSource;
                            next = data.letterOrigin.ordinal() - 1;
                            if (next < 0) {
                                next = 2;
                            }
                        }
                        data.letterOrigin = WordListMode.values()[next];
                        data.findOption(OptionKey.moDataFilter).value = data.letterOrigin;
                        Log.d(OptionsBoard.TAG, "change dictionnay used : " + data.letterOrigin.name());
                        data.updateDictionnaryMode();
                        break;
                    }
                    case 4:
                        data.displayFps = !data.displayFps;
                        data.findOption(OptionKey.moDisplayFPS).value = data.displayFps;
                        break;
                    case 5:
                        data.useReflections = !data.useReflections;
                        data.findOption(OptionKey.moUseReflections).value = data.useReflections;
                        break;
                    // Decor cycles through four entries, skipping those whose enabled flag is
                    // false.
                    case 6: {
                        int next;
                        if (increase) {
                            // Going up, a wrap during the scan sets next to 0 and ends the loop:
                            // from ordinal 2 with 3 disabled, next goes 3, 4, then 0.
                            next = data.decorType.ordinal() + 1;
                            if (next >= 4) {
                                next = 0;
                            }
                            // skip decors that are not available
                            while (!BoardGeometry.DecorType.values()[next].enabled) {
                                next++;
                                if (next >= 4) {
                                    next = 0;
                                    break;
                                }
                            }
                        } else {
                            // Going down mirrors this: from 0 the value becomes 3, and passing
                            // below 0 while scanning sets 3 and stops.
                            next = data.decorType.ordinal() - 1;
                            if (next < 0) {
                                next = 3;
                            }
                            while (!BoardGeometry.DecorType.values()[next].enabled) {
                                if (--next < 0) {
                                    next = 3;
                                    break;
                                }
                            }
                        }
                        data.decorType = BoardGeometry.DecorType.values()[next];
                        data.findOption(OptionKey.moDecorChange).value = data.decorType;
                        break;
                    }
                    case 7: {
                        int next;
                        if (increase) {
                            next = data.readDefinition.ordinal() + 1;
                            if (next >= 3) {
                                next = 0;
                            }
                        } else {
                            next = data.readDefinition.ordinal() - 1;
                            if (next < 0) {
                                next = 2;
                            }
                        }
                        data.readDefinition = SpeechMode.values()[next];
                        data.findOption(OptionKey.mReadDefinition).value = data.readDefinition;
                        break;
                    }
                    case 8: {
                        // A voice missing from availableVoices gives indexOf -1, treated as index
                        // 0.
                        int currentVoiceIndex = GameOptions.availableVoices.indexOf(data.voiceInfo);
                        if (currentVoiceIndex == -1) {
                            currentVoiceIndex = 0;
                        }
                        if (increase) {
                            Log.d(OptionsBoard.TAG, "up from index " + currentVoiceIndex
                                    + " with availablesOptionVoiceInfos.size() = " + GameOptions.availableVoices.size());
                            // Up wraps from the last voice to 0.
                            if (currentVoiceIndex < GameOptions.availableVoices.size() - 1) {
                                currentVoiceIndex++;
                            } else {
                                currentVoiceIndex = 0;
                            }
                        } else {
                            // Down wraps from 0 to the last index: with three voices, index 0 goes
                            // to 2.
                            currentVoiceIndex = (currentVoiceIndex <= 0 ? GameOptions.availableVoices.size() : currentVoiceIndex) - 1;
                        }
                        // The new voice is written to the settings, the option row,
                        // GameOptions.currentVoice and both index fields, which later code reads.
                        data.voiceInfo = GameOptions.availableVoices.get(currentVoiceIndex);
                        data.findOption(voiceKey).value = GameOptions.availableVoices.get(currentVoiceIndex);
                        GameOptions.currentVoice = data.voiceInfo;
                        data.voiceIndex = currentVoiceIndex;
                        GameOptions.selectedVoiceIndex = currentVoiceIndex;
                        Log.d(OptionsBoard.TAG, "change voice used : index  " + currentVoiceIndex + " label = " + GameOptions.currentVoice.name);
                        break;
                    }
                    case 9:
                        // Also sets GameOptions.soundEnabled, which setMode checks before starting
                        // any music.
                        data.useMusic = !data.useMusic;
                        GameOptions.soundEnabled = data.useMusic;
                        data.findOption(OptionKey.moUseMusic).value = data.useMusic;
                        break;
                    case 11:
                        data.useHints = !data.useHints;
                        break;
                    default:
                        changed = false;
                        break;
                }
            }
            // Marks the options board texture stale after every touch, including pure navigation.
            optionsBoard.textureStale = true;
            app.render.GameOptions boardData = optionsBoard.options;
            if (boardData != null && boardData.gridState != null) {
                boardData.applySpeed();
            } else {
                Log.w(OptionsBoard.TAG, "optionsData = " + optionsBoard.options + " optionsData.gridState = " + optionsBoard.options.gridState);
            }
            // Everything after a value change is applied at once, whichever option changed.
            if (changed) {
                try {
                    // Must run before grid.resize: computeLetterDim writes the letter size and
                    // grid offsets read on the next lines.
                    computeLetterDim();
                    grid.resize(optionsData.gridSize, GameOptions.letterWidth, GameOptions.letterHeight);
                    grid.translateX = GameOptions.gridOffsetX;
                    grid.translateY = GameOptions.gridOffsetY;
                    Log.d(TAG, "update scolist to size " + optionsData.gridSize);
                    // The scoreboard's list index follows the grid size.
                    scoreboard.scoreList.setCurrentIndex(optionsData.gridSize);
                    decorLayer.translateY = GameOptions.groundY;
                    LetterDropper letters = this.letterSet;
                    letters.options = optionsData;
                    // Speed ordinals 0, 1 and 2 give fall steps of -0.01, -0.02 and -0.03.
                    switch (optionsData.speed.ordinal()) {
                        case 0:
                            letters.fallSpeed = -0.01F;
                            break;
                        case 1:
                            letters.fallSpeed = -0.02F;
                            break;
                        case 2:
                            letters.fallSpeed = -0.03F;
                            break;
                        default:
                            break;
                    }
                    // Turning music off stops the sound service here; turning it on does not
                    // restart it until setMode starts a track.
                    if (!optionsData.useMusic) {
                        context.stopService(new Intent(context, SoundService.class));
                    }
                    // The voice manager is rebuilt when its current voice name differs from the
                    // settings voice, and also when there is no manager, no current voice or no
                    // settings voice to compare.
                    GameData gameData = state.gameData;
                    VoiceManager player = VoiceManager.instance;
                    boolean sameVoice = false;
                    if (player != null) {
                        VoiceInfo wanted = gameData.settings.voiceInfo;
                        if (wanted != null) {
                            VoiceInfo current = player.currentVoice;
                            String currentName = current != null ? current.name : null;
                            sameVoice = currentName != null && currentName.equals(wanted.name);
                        }
                    }
                    if (!sameVoice) {
                        VoiceManager.instance = new VoiceManager(gameData.context, true, gameData.settings.voiceIndex);
                    }
                    // Saving is the last step in the try, so any earlier exception skips it.
                    optionsData.saveOptions();
                } catch (Exception ex) {
                    // Any failure is only logged; the voice check below still runs.
                    Log.e(TAG, "can't update options", ex);
                }
                // True only when this touch edited the voice option, since all flags were cleared
                // earlier; a voice index of -1 gets no test phrase.
                if (state.gameData.settings.findOption(voiceKey).changed) {
                    int voiceId = ((VoiceInfo) state.gameData.settings.findOption(voiceKey).value).index;
                    if (voiceId == -1) {
                        Log.d(TAG, "vocie index to -1, must match non voice setting in options");
                    } else {
                        // Applies the chosen voice and speaks a fixed French test sentence with
                        // it.
                        voiceManager.applyVoice(GameOptions.currentVoice);
                        voiceManager.speak("Cette voix est nettement mieux !");
                    }
                }
                // True only when this touch changed the decor, because currentDecor was synced
                // before the switch.
                if (currentDecor != optionsData.decorType) {
                    needsRefresh = true;
                }
            }
        }
        // The return value is 1 on every path.
        return 1;
    }

    /**
     * Runs once per frame. It times out the joker phase, applies at most one queued state change
     * and a queued key, swings the main light and recolours lights, sky and fog, places the
     * rotating point light, renders the shadow pass, then draws according to dialogMode. Modes 2,
     * 4 and 6 fall through to a final keyboard draw; the others return first.
     */
    public void drawFrame(GL10 gl, float[] view, float[] projection, int pass, float[] lightPosition) {
        // Sampled once and reused for both the joker timeout and the key highlight timing.
        long currentTime = System.currentTimeMillis();
        // nameEntryStart of -1 means the timer has not started, so the first frame after
        // startNameEntry stamps it. Once jokerDurationMs has passed, the flag drops and the
        // falling letter loses its joker status and goes back to an ordinary letter.
        if (nameEntryActive) {
            // A timed-out phase resets nameEntryStart to -1, ready for the next startNameEntry.
            if (nameEntryStart == -1L) {
                nameEntryStart = currentTime;
            } else if (currentTime > nameEntryStart + GameOptions.jokerDurationMs) {
                nameEntryStart = -1L;
                nameEntryActive = false;
                GridRunner helperRunner = letterSet.stuckLetter;
                if (helperRunner != null) {
                    helperRunner.setJoker(false);
                    letterSet.stuckLetter.setType(LetterSprite.LetterType.letter);
                }
            }
        }
        // Only one queued transition is applied per frame, in this priority order: game start,
        // option screen, change name, score screen, menu. Flags lower in the chain stay set and are
        // handled on later frames. Each flag is cleared before its state is built, so a request is
        // acted on only once.
        if (pendingGameStart) {
            pendingGameStart = false;
            // The options board is lowered when a game starts and raised when the options screen
            // opens.
            optionsBoard.lowerBoard(animations);
            state = new GameState(this, state.gameData);
            stateChanged = true;
        } else if (pendingOptionScreen) {
            pendingOptionScreen = false;
            optionsBoard.raiseBoard(animations);
            state = new OptionState(this, state.gameData);
            stateChanged = true;
        } else if (pendingChangeName) {
            pendingChangeName = false;
            state = new ChangeNameState(this, state.gameData);
            stateChanged = true;
        } else if (pendingScoreScreen) {
            pendingScoreScreen = false;
            // The ScoreState is built before the check; when the state already is one, it is
            // discarded and onExit is not called, but stateChanged is still set. Only this
            // transition calls onExit on the old state.
            ScoreState scoreState = new ScoreState(this, state.gameData);
            if (state.getClass() != ScoreState.class) {
                state.onExit();
                state = scoreState;
            }
            stateChanged = true;
        } else if (pendingMenu) {
            pendingMenu = false;
            optionsBoard.lowerBoard(animations);
            state = new MenuState(this, state.gameData);
            stateChanged = true;
        }
        // Applied after any transition, so a queued letter reaches the dropper the new state works
        // with.
        if (pendingKeyPress) {
            letterSet.setNextLetter(pendingKeyChar);
            pendingKeyPress = false;
        }

        // the main light swings back and forth along the x axis
        SceneLights lights = this.sceneLights;
        // movingLeft is the direction flag of the swing. While it is true the light
        // steps towards -depth by swing.width each frame. Past that bound the flag flips and
        // the block below starts stepping it back towards +depth.
        if (lights.movingLeft) {
            // With depth 10 and width 0.5 the light steps down to -10.5 before the flag flips,
            // because the test allows one step at exactly -10; the return leg overshoots +10 the
            // same way.
            if (lights.lightPos[0] >= -lights.swing.depth) {
                lights.lightPos[0] -= lights.swing.width;
            } else {
                lights.movingLeft = false;
            }
        }
        // This test follows the block above in the same frame, so a flip to false there lets the
        // light step back at once.
        if (!lights.movingLeft) {
            if (lights.lightPos[0] <= lights.swing.depth) {
                lights.lightPos[0] += lights.swing.width;
            } else {
                lights.movingLeft = true;
            }
        }
        // Height follows a cosine of x / depth: at x = 0 it is 22, and at x = ±depth it is cos(1)
        // × 20 + 2 ≈ 12.8.
        lights.lightPos[1] = (float) Math.cos(lights.lightPos[0] / lights.swing.depth) * 20.0F + 2.0F;
        lights.x = lights.lightPos[0];
        lights.y = lights.lightPos[1];
        lights.z = lights.lightPos[2];
        // ratio is |x| / depth: 0 at the centre and 1 at either bound, a little above 1 during the
        // overshoot.
        float ratio = (lights.lightPos[0] < 0.0 ? -lights.lightPos[0] : lights.lightPos[0]) / lights.swing.depth;
        float inverse = 1.0F - ratio;
        // level runs from 1 at the centre to 0.25 at the bounds; at ratio 0.5 it is 0.625.
        float level = inverse * 0.75F + 0.25F;
        lights.ambient[0] = level;
        lights.ambient[1] = lights.ambient[0];
        lights.ambient[2] = lights.ambient[0];
        // Diffuse red rises from 0.25 to 1 while green and blue fall from 1 to 0.25, so the light
        // reddens towards the ends of the swing.
        lights.diffuse[0] = 0.75F * ratio + 0.25F;
        lights.diffuse[1] = level;
        lights.diffuse[2] = level;
        lights.diffuse[3] = 1.0F;
        lights.skyColor[1] = lights.skyColor[0] = inverse * 0.5F;
        lights.skyColor[2] = 1.0F - 0.8F * ratio;
        // The clear colour fades from (0.5, 0.5, 1.0) at ratio 0 to (0, 0, 0.2) at ratio 1; alpha
        // keeps whatever skyColor[3] already holds.
        lights.gl.glClearColor(lights.skyColor[0], lights.skyColor[1], lights.skyColor[2], lights.skyColor[3]);
        // glClearColor has already taken its values, so skyColor is reused below for the fog
        // colour. Moving the clear call after these writes would clear the screen with the fog
        // colour instead. fog runs from 0.5 to 1, so at ratio 1 the fog colour is (0.83, 0.55,
        // 0.09).
        float fog = ratio / 2.0F + 0.5F;
        lights.skyColor[0] = 0.83F * fog;
        lights.skyColor[1] = 0.55F * fog;
        lights.skyColor[2] = fog * 0.09F;
        lights.gl.glFogfv(GL10.GL_FOG_COLOR, lights.skyColor, 0);
        // LIGHT0 takes the animated ambient, diffuse and position values.
        lights.gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, lights.ambient, 0);
        lights.gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_DIFFUSE, lights.diffuse, 0);
        lights.gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_SPECULAR, lights.specular, 0);
        lights.gl.glLightfv(GL10.GL_LIGHT0, GL10.GL_POSITION, lights.lightPos, 0);
        lights.gl.glEnable(GL10.GL_LIGHTING);
        lights.gl.glEnable(GL10.GL_LIGHT0);
        // These material values are set for both faces, but the LIGHT1 block below sets the same
        // three parameters again, so the later values are the ones in effect for drawing.
        float[] specularColor = {1.0F, 2.0F, 1.0F, 1.0F};
        float[] shininess = {150.0F};
        float[] ambientColor = {0.5F, 0.5F, 0.5F, 1.0F};
        lights.gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_SPECULAR, specularColor, 0);
        lights.gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_SHININESS, shininess, 0);
        lights.gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_AMBIENT, ambientColor, 0);
        lights.gl.glMaterialfv(GL10.GL_BACK, GL10.GL_SPECULAR, specularColor, 0);
        lights.gl.glMaterialfv(GL10.GL_BACK, GL10.GL_SHININESS, shininess, 0);
        lights.gl.glMaterialfv(GL10.GL_BACK, GL10.GL_AMBIENT, ambientColor, 0);
        float[] ambient = lights.ambient;
        float[] diffuse = lights.diffuse;
        float[] specular = lights.specular;
        // LIGHT1 shares LIGHT0's colour arrays and differs only in its fixed second position.
        float[] position = lights.secondLightPos;
        lights.gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, ambient, 0);
        lights.gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, diffuse, 0);
        lights.gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, specular, 0);
        lights.gl.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, position, 0);
        lights.gl.glEnable(GL10.GL_LIGHTING);
        lights.gl.glEnable(GL10.GL_LIGHT1);
        float[] shininess2 = {150.0F};
        lights.gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_SPECULAR, specular, 0);
        lights.gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_SHININESS, shininess2, 0);
        lights.gl.glMaterialfv(GL10.GL_FRONT, GL10.GL_AMBIENT, ambient, 0);
        lights.gl.glMaterialfv(GL10.GL_BACK, GL10.GL_SPECULAR, specular, 0);
        lights.gl.glMaterialfv(GL10.GL_BACK, GL10.GL_SHININESS, shininess2, 0);
        lights.gl.glMaterialfv(GL10.GL_BACK, GL10.GL_AMBIENT, ambient, 0);
        lights.gl.glEnable(GL10.GL_TEXTURE_2D);
        lights.gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, 0.75F);
        // Bind the shadow map texture
        lights.gl.glBindTexture(GL10.GL_TEXTURE_2D, lights.shadowTexture.id);

        // rotating point light
        SceneLights pointLight = this.sceneLights;
        float[] viewMatrixLocal = this.viewMatrix2;
        float[] projectionLocal = this.projectionMatrix;
        // One turn every 10 seconds: uptime mod 10000 ms times 0.036 gives 0 to 359.964 degrees,
        // e.g. 2500 ms gives 90°.
        float angle = (int) (SystemClock.uptimeMillis() % 10000L) * 0.036F;
        // The point light sits at the swinging light's position, is rotated about the (0, 1, 1)
        // axis and pushed out 2 units along the rotated z, so it orbits that position.
        Matrix.setIdentityM(pointLight.modelMatrix, 0);
        Matrix.translateM(pointLight.modelMatrix, 0, pointLight.x, pointLight.y, pointLight.z);
        Matrix.rotateM(pointLight.modelMatrix, 0, angle, 0.0F, 1.0F, 1.0F);
        Matrix.translateM(pointLight.modelMatrix, 0, 0.0F, 0.0F, 2.0F);
        // lightPosModel goes to world space, then to eye space in viewPos, which the draw calls
        // below receive as their light position.
        Matrix.multiplyMV(pointLight.lightPosWorld, 0, pointLight.modelMatrix, 0, pointLight.lightPosModel, 0);
        Matrix.multiplyMV(pointLight.viewPos, 0, viewMatrixLocal, 0, pointLight.lightPosWorld, 0);
        GLES20.glUseProgram(pointLight.pointProgram);
        int mvpMatrixHandle = GLES20.glGetUniformLocation(pointLight.pointProgram, "u_MVPMatrix");
        int positionHandle = GLES20.glGetAttribLocation(pointLight.pointProgram, "a_Position");
        float[] modelPos = pointLight.lightPosModel;
        // With the array disabled, the position attribute is the constant vertex given just above.
        GLES20.glVertexAttrib3f(positionHandle, modelPos[0], modelPos[1], modelPos[2]);
        GLES20.glDisableVertexAttribArray(positionHandle);
        // mvpMatrix first holds view × model, then projection × view × model.
        Matrix.multiplyMM(pointLight.mvpMatrix, 0, viewMatrixLocal, 0, pointLight.modelMatrix, 0);
        Matrix.multiplyMM(pointLight.mvpMatrix, 0, projectionLocal, 0, pointLight.mvpMatrix, 0);
        GLES20.glUniformMatrix4fv(mvpMatrixHandle, 1, false, pointLight.mvpMatrix, 0);

        // The shadow pass renders before any mode-specific drawing, in every mode.
        shadowPass.render(gl, view, projection);
        // The branch is chosen by DisplayMode ordinal, the same numbering setMode switches on.
        switch (dialogMode.ordinal()) {
            case 0: {
                // Mode 0 draws the title scene: water, background, the title-letter animations,
                // the options board, the scoreboard, the buttons and the HUD without the score
                // line.
                scoreboard.setVisible(false);
                waterRenderer.render(this.viewMatrix2, this.projectionMatrix, camera, this.sceneLights);
                background.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                AnimationManager manager = animations;
                float[] animView = this.viewMatrix2;
                float[] animProjection = this.projectionMatrix;
                float[] eyeLight = this.sceneLights.viewPos;
                // The manager and its map are both locked while animations are stepped and drawn.
                synchronized (manager) {
                    synchronized (manager.animationsByObject) {
                        for (Map.Entry<RenderNode, List<AnimationManager.Animation>> entry : manager.animationsByObject.entrySet()) {
                            RenderNode node = entry.getKey();
                            // Each node follows its first unfinished animation, so a chained
                            // second animation takes over once the first is finished.
                            AnimationManager.Animation animation = null;
                            for (AnimationManager.Animation a : entry.getValue()) {
                                if (!a.finished) {
                                    animation = a;
                                    break;
                                }
                            }
                            if (animation != null) {
                                animation.update(node);
                            }
                            // A node whose current animation has not started is not drawn, so
                            // title letters still in their delay stay hidden.
                            if (animation == null || animation.started) {
                                if (node instanceof BaseModelRenderer) {
                                    ((BaseModelRenderer) node).draw(gl, animView, animProjection, 0, eyeLight);
                                    continue;
                                }
                                node.draw(gl, animView, animProjection, 0, eyeLight);
                            }
                        }
                    }
                }
                optionsBoard.render(gl, view, projection, pass, lightPosition, modelMatrix2);
                ScoreRenderer board = scoreboard;
                // Builds the scoreboard on first use, as drawScoreboard also does, and attaches
                // the state's score list when there is one.
                if (!board.initialized) {
                    board.initBoard(gl, textureLoader.loadTexture("scoreboardtexture", R.drawable.ardoise2_512), this.currentDecor);
                    ScoreList scoreList = state.gameData.scoreList;
                    if (scoreList != null) {
                        scoreboard.setScoreList(scoreList);
                    }
                }
                drawScoreboard(gl, view, projection, pass, lightPosition, modelMatrix2);
                keyboard.draw(gl);
                drawScore(false);
                return;
            }
            case 1: {
                // Mode 1 is the game screen: key highlight, decor, letters, grid, the found and
                // discarded words, buttons and bonuses, HUD and word-length text, and the
                // definition when one is loaded.
                KeyboardView handmade = handmadekeyboard;
                if (handmade != null && this.nameEntryActive) {
                    // highlight a random key of the virtual keyboard every 500 ms
                    KeyboardState highlighter = handmade.state;
                    long highlightStart = highlighter.lastTime;
                    boolean highlighted;
                    // On the first highlight the key's own colour is kept in repeatCount before a
                    // random colour from 0 to 16777215 is set.
                    if (highlightStart == -1L) {
                        highlighter.repeatCount = highlighter.keys.get(highlighter.position).button.color;
                        highlighter.keys.get(highlighter.position).button.color = (int) (Math.random() * 1.6777216E07);
                        highlighter.lastTime = currentTime;
                        Log.d(KeyboardState.TAG, "start anim : letter color changed for letter " + highlighter.keys.get(highlighter.position).label
                                + " with color = " + highlighter.keys.get(highlighter.position).button.color);
                        highlighted = true;
                    } else if (currentTime <= highlightStart + 500) {
                        // Within 500 ms of the last change nothing is recoloured and dirty is
                        // cleared.
                        highlighted = false;
                    } else {
                        // After 500 ms the key gets its stored colour back and a random key from 0
                        // to size - 1 is recoloured; repeatCount is not refreshed for the new key.
                        highlighter.keys.get(highlighter.position).button.color = highlighter.repeatCount;
                        List<KeyboardView.Key> keys = highlighter.keys;
                        highlighter.position = (int) ((float) Math.random() * highlighter.keys.size());
                        Log.d(KeyboardState.TAG, "selected button index : " + highlighter.position);
                        keys.get(highlighter.position).button.color = (int) (Math.random() * 1.6777216E07);
                        highlighter.lastTime = currentTime;
                        Log.d(KeyboardState.TAG, "letter color changed for letter " + highlighter.keys.get(highlighter.position).label
                                + " with color = " + highlighter.keys.get(highlighter.position).button.color);
                        highlighted = true;
                    }
                    // dirty is true only on frames where a colour changed.
                    handmade.dirty = highlighted;
                }
                background.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                // The decor layer is skipped for the ile decor.
                if (this.currentDecor != BoardGeometry.DecorType.ile) {
                    decorLayer.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                }
                waterRenderer.render(this.viewMatrix2, this.projectionMatrix, camera, this.sceneLights);
                letterSet.falling.draw(gl, view, projection, 0, this.sceneLights.viewPos);
                GridRunner falling = letterSet.stuckLetter;
                if (falling != null) {
                    falling.draw(gl, view, projection, 0, this.sceneLights.viewPos);
                }
                grid.draw(gl, view, projection, pass, lightPosition);
                DefinitionLoader panel = wordPanel;
                // At most the ten newest found words are drawn; the shader type is set before each
                // word is updated and drawn.
                for (int index = 0; index < Math.min(panel.scores.size(), 10); index++) {
                    AnimatedText word = panel.scores.get(index);
                    panel.renderer.letter.setShaderType(word.shaderType);
                    if (word.shaderState == null) {
                        word.shaderState = panel.renderer.letter.shaderState;
                    }
                    if (!word.finished) {
                        word.update();
                    } else {
                        // A finished word is switched to the standard shader for later frames.
                        word.shaderType = ShadedObject.ShaderType.standard;
                    }
                    if (word.animating) {
                        word.updateSize();
                    }
                    panel.scores.get(index).draw(gl, view, projection, pass, lightPosition);
                }
                // A discarded word leaves the list once it is finished or its shader state is
                // marked dirty; an unfinished word with no shader state stays.
                if (!panel.pendingScores.isEmpty()) {
                    ArrayList<AnimatedText> finished = new ArrayList<>();
                    for (int index = 0; index < panel.pendingScores.size(); index++) {
                        if (!panel.pendingScores.get(index).finished) {
                            ShadedObject.ShaderState fade = panel.pendingScores.get(index).shaderState;
                            if (fade == null || !fade.dirty) {
                                continue;
                            }
                        }
                        finished.add(panel.pendingScores.get(index));
                    }
                    // Removal happens after the scan, so indices stay valid while the list is
                    // being read.
                    panel.pendingScores.removeAll(finished);
                    if (!panel.pendingScores.isEmpty()) {
                        for (int index = 0; index < panel.pendingScores.size(); index++) {
                            AnimatedText word = panel.pendingScores.get(index);
                            panel.renderer.letter.setShaderType(word.shaderType);
                            if (word.shaderState == null) {
                                word.shaderState = panel.renderer.letter.shaderState;
                            }
                            if (!panel.pendingScores.get(index).finished) {
                                panel.pendingScores.get(index).update();
                            }
                            if (panel.pendingScores.get(index).animating) {
                                panel.pendingScores.get(index).updateSize();
                            }
                            panel.pendingScores.get(index).draw(gl, view, projection, pass, lightPosition);
                        }
                    }
                }
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                if (this.nameEntryActive) {
                    handmadekeyboard.draw(gl);
                }
                keyboard.draw(gl);
                BonusButtonManager bonusPanel = bonusButtons;
                float[] mvp = modelMatrix2;
                // Expiry, removal and drawing run under the bonus panel's lock.
                synchronized (bonusPanel) {
                    bonusPanel.matrix = mvp;
                    BonusItem expired = null;
                    for (BonusItem item : bonusPanel.bonuses) {
                        // A slot of -1 never expires; otherwise an item expires once now passes
                        // createdAt + slot.
                        if (item.slot != -1L && System.currentTimeMillis() > item.createdAt + item.slot) {
                            expired = item;
                        }
                    }
                    // Only the last expired item found is removed each frame; any others go on
                    // later frames.
                    if (expired != null && bonusPanel.bonuses.remove(expired)) {
                        ButtonRenderer.Button button = expired.layout;
                        Log.w(bonusPanel.TAG, "removing button with name " + button.action.name());
                        bonusPanel.buttons.remove(button);
                        bonusPanel.dirty = true;
                    }
                    // Counts are drawn only for bonuses held more than once.
                    for (BonusItem item : bonusPanel.bonuses) {
                        if (item.count > 1) {
                            bonusPanel.drawBonus(item);
                        }
                    }
                    bonusPanel.draw(gl);
                }
                drawScore(true);
                this.gl.glDisable(GL10.GL_DEPTH_TEST);
                this.gl.glEnable(GL10.GL_BLEND);
                Matrix.multiplyMM(modelMatrix2, 0, projMatrix, 0, this.viewMatrix, 0);
                // Two line heights below the HUD top: with screenHeight 800 and lineHeight 20 the
                // text sits at 310.
                int vmargin = screenHeight / 2 - 50 - Math.round(shader.lineHeight() * 2.0F);
                GameData gameData = gameState.gameData;
                int wordIndex = gameData.lengthLimit;
                // wordIndex -1 means no forced length, so the text shows the minWordSize option
                // in yellow. A length forced by a bonus is shown in red.
                String wordwanted = "taille du mot  :" + (wordIndex == -1 ? gameData.settings.minWordSize : wordIndex);
                if (gameState.gameData.lengthLimit == -1) {
                    shader.setColor(1.0F, 1.0F, 0.0F, 1.0F, modelMatrix2);
                } else {
                    shader.setColor(1.0F, 0.0F, 0.0F, 1.0F, modelMatrix2);
                }
                shader.drawText(wordwanted, 0.0F, vmargin, 0.0F, 0.0F);
                shader.lineHeight();
                shader.flush();
                // AppState.loaded stays set until drawDefinition's display time runs out.
                if (AppState.loaded) {
                    drawDefinition();
                }
                grid.draw(gl, view, projection, pass, lightPosition);
                return;
            }
            case 2: {
                // Mode 2 shows the scoreboard over the scene with the score line, then falls
                // through to the keyboard draw.
                waterRenderer.render(this.viewMatrix2, this.projectionMatrix, camera, this.sceneLights);
                background.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                drawScoreboard(gl, view, projection, pass, lightPosition, modelMatrix2);
                drawScore(true);
                break;
            }
            case 3: {
                // Modes 3 and 7 draw the name prompt and, during entry, the on-screen keyboard;
                // mode 7 adds the scoreboard.
                waterRenderer.render(this.viewMatrix2, this.projectionMatrix, camera, this.sceneLights);
                background.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                drawNameEntry();
                keyboard.draw(gl);
                if (this.nameEntryActive) {
                    handmadekeyboard.draw(gl);
                }
                return;
            }
            case 4: {
                // Mode 4 draws every grid cell as a line strip, then the optional title row and
                // the options board.
                waterRenderer.render(this.viewMatrix2, this.projectionMatrix, camera, this.sceneLights);
                background.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                LetterBoard letterGrid = grid;
                int column = 0;
                int gridSize;
                // draw the empty grid cells as line strips
                while (true) {
                    gridSize = letterGrid.gridSize;
                    if (column >= gridSize) {
                        break;
                    }
                    for (int row = 0; row < letterGrid.gridSize; row++) {
                        // One sprite is moved to each cell in turn and drawn; its letter is set to
                        // 'A' and its program, attributes and matrices are set up directly here.
                        LetterSprite cell = letterGrid.letterBoard;
                        int program = letterGrid.maxDepth;
                        // With cellWidth 1 and translateX -2.5, a 6-wide grid puts columns at -2.5
                        // to 2.5, and rows go down from translateY by cellHeight.
                        float cellX = column * letterGrid.cellWidth + letterGrid.translateX;
                        float cellY = letterGrid.translateY - row * letterGrid.cellHeight;
                        cell.translateX = cellX;
                        cell.translateY = cellY;
                        cell.letter = 'A';
                        gl.glDisable(GL10.GL_TEXTURE_2D);
                        GLES20.glDisable(GLES20.GL_POLYGON_OFFSET_FILL);
                        cell.applyTransform(cell.translateX, cell.translateY, cell.translateZ);
                        GLES20.glUseProgram(program);
                        cell.colorHandle = GLES20.glGetUniformLocation(program, "uniformColor");
                        cell.positionAttrib = GLES20.glGetAttribLocation(program, "a_Position");
                        cell.normalAttrib = GLES20.glGetAttribLocation(program, "a_Normal");
                        cell.mvpMatrixUniform = GLES20.glGetUniformLocation(cell.mProgramHandle, "u_MVPMatrix");
                        cell.mvMatrixUniform = GLES20.glGetUniformLocation(cell.mProgramHandle, "u_MVMatrix");
                        GLES20.glUniform4f(cell.colorHandle, 0.929F, 0.843F, 0.561F, 1.0F);
                        // Only buffer-backed cells can be drawn here; a cell without buffers
                        // throws.
                        if (!cell.useBuffers) {
                            throw new NullPointerException();
                        }
                        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, cell.vertexBufferId);
                        GLES20.glEnableVertexAttribArray(cell.positionAttrib);
                        GLES20.glVertexAttribPointer(cell.positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
                        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, cell.normalBufferId);
                        GLES20.glEnableVertexAttribArray(cell.normalAttrib);
                        GLES20.glVertexAttribPointer(cell.normalAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);
                        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
                        // MV = view × model and MVP = projection × MV, both uploaded before the
                        // draw.
                        Matrix.multiplyMM(cell.mvMatrixResult, 0, view, 0, cell.modelMatrix, 0);
                        GLES20.glUniformMatrix4fv(cell.mvMatrixUniform, 1, false, cell.mvMatrixResult, 0);
                        Matrix.multiplyMM(cell.mvpMatrixResult, 0, projection, 0, cell.mvMatrixResult, 0);
                        GLES20.glUniformMatrix4fv(cell.mvpMatrixUniform, 1, false, cell.mvpMatrixResult, 0);
                        GLES20.glUniform3f(0, lightPosition[0], lightPosition[1], lightPosition[2]);
                        GLES20.glLineWidth(100.0F);
                        GLES20.glDrawArrays(GLES20.GL_LINE_STRIP, 0, cell.vertexCount);
                    }
                    column++;
                }
                if (letterGrid.showTitle) {
                    // Up to seven letters of "Lettris" are centred on the middle row: a 10-wide
                    // grid gives count 7 and offset 1, so columns 1 to 7; a 5-wide grid shows
                    // "Lettr" from column 0.
                    int count = gridSize > 7 ? 7 : gridSize;
                    int offset = (gridSize - count) / 2;
                    int start = offset > 0 ? offset : 0;
                    for (int cpt = 0; cpt < count; cpt++) {
                        RenderNode cell = letterGrid.letterBoard;
                        cell.setTranslation((start + cpt) * letterGrid.cellWidth + letterGrid.translateX,
                                letterGrid.translateY - letterGrid.gridSize / 2 * letterGrid.cellHeight, letterGrid.translateZ);
                        letterGrid.letterBoard.setLetter("Lettris".charAt(cpt));
                        letterGrid.letterBoard.draw(gl, view, projection, 0, lightPosition);
                    }
                }
                optionsBoard.render(gl, view, projection, pass, lightPosition, modelMatrix2);
                break;
            }
            case 5: {
                // Mode 5 draws only the buttons and the letter scene tilted 30° on x and turned by
                // angleInDegrees.
                keyboard.draw(gl);
                letterScene.setRotation(30.0F, angleInDegrees, 0.0F);
                letterScene.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                return;
            }
            case 6: {
                waterRenderer.render(this.viewMatrix2, this.projectionMatrix, camera, this.sceneLights);
                background.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                drawNameEntry();
                drawScoreboard(gl, view, projection, pass, lightPosition, modelMatrix2);
                break;
            }
            case 7: {
                waterRenderer.render(this.viewMatrix2, this.projectionMatrix, camera, this.sceneLights);
                background.draw(gl, this.viewMatrix2, this.projectionMatrix, 0, this.sceneLights.viewPos);
                drawNameEntry();
                keyboard.draw(gl);
                if (this.nameEntryActive) {
                    handmadekeyboard.draw(gl);
                }
                drawScoreboard(gl, view, projection, pass, lightPosition, modelMatrix2);
                return;
            }
            default:
                return;
        }
        // Reached only by modes 2, 4 and 6.
        keyboard.draw(gl);
    }

    /**
     * Draws the scoreboard: builds it on first use, redraws its texture when stale, then draws the
     * board model with the prompt and pending row, or, when showScores is set, the prompt and the
     * highScoreRow entry. pendingRedraw, set by setMode for mode 7, blocks the texture redraw and
     * the model and shows board.label in the row instead of the stored name.
     */
    public final void drawScoreboard(GL10 gl, float[] view, float[] projection, int pass, float[] lightPosition, float[] modelMatrix) {
        ScoreRenderer board = scoreboard;
        if (!board.initialized) {
            board.initBoard(gl, textureLoader.loadTexture("scoreboardtexture", R.drawable.ardoise2_512), currentDecor);
            ScoreList scoreList = state.gameData.scoreList;
            if (scoreList != null) {
                scoreboard.setScoreList(scoreList);
            }
        }
        board = scoreboard;
        board.gl = gl;
        if (board.initialized) {
            board.modelMatrix = modelMatrix;
            // A stale texture is redrawn only while no pendingRedraw is set; a texture id of -1
            // leaves the model's old handle in place.
            if (board.textureStale && !board.pendingRedraw) {
                board.drawScores(0);
                int textureID = board.textureId;
                if (textureID != -1) {
                    board.model.mTextureHandle = textureID;
                }
            }
            // The second call replaces the first, leaving the texture environment in modulate
            // mode.
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, 1.0F);
            gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);
            // At most 12 rows are visited, fewer when the list is shorter.
            int numberOfVisibleEntries = 12;
            if (!board.showScores) {
                gl.glEnable(GL10.GL_DEPTH_TEST);
                gl.glEnable(GL10.GL_BLEND);
                if (!board.pendingRedraw) {
                    board.model.draw(gl, view, projection, pass, lightPosition);
                }
                gl.glDisable(GL10.GL_BLEND);
                if (board.visible) {
                    TextSpec prompt = BoardGeometry.makeText(board.decor,
                            board.context.getString(R.string.l_please_enter_name), 0, 0.25F);
                    prompt.size *= 1.2F;
                    // Spacing is scaled by 1.2 and the prompt shifted left by five of the new
                    // spacings: spacing 0.5 becomes 0.6 and x moves by -3.
                    float height = prompt.spacing = (float) (prompt.spacing * 1.2);
                    prompt.x -= height * 5.0F;
                    prompt.z += 1.0F;
                    prompt.color = board.palette.primaryColor;
                    board.host.drawText(gl, prompt, view, projection, pass, lightPosition);
                    ScoreList scoreList = board.scoreList;
                    if (scoreList == null) {
                        Log.w(ScoreRenderer.TAG, "scoreList null !!!!");
                    } else {
                        if (scoreList.getWordCount() < 12) {
                            board.scoreList.getWordCount();
                        }
                        // The pending row is drawn only when highScoreRow falls inside the list.
                        if (GameOptions.highScoreRow < board.scoreList.getWordCount()) {
                            WordEntry wordEntry = board.scoreList.getCurrentWords().get(GameOptions.highScoreRow);
                            // Shows the stored name normally, or the name being typed when
                            // pendingRedraw is set.
                            String name = !board.pendingRedraw ? wordEntry.text : board.label;
                            TextSpec nameSpec = BoardGeometry.makeText(board.decor, name, GameOptions.highScoreRow, 0.25F);
                            nameSpec.z += 2.0F;
                            nameSpec.color = board.palette.secondaryColor;
                            board.host.drawText(gl, nameSpec, view, projection, pass, lightPosition);
                            if (!board.pendingRedraw) {
                                TextSpec scoreSpec = BoardGeometry.makeLabel(board.decor,
                                        wordEntry.score + " - " + wordEntry.position, GameOptions.highScoreRow, 0.25F);
                                scoreSpec.z += 2.0F;
                                scoreSpec.color = board.palette.highlightColor;
                                board.host.drawText(gl, scoreSpec, view, projection, pass, lightPosition);
                            }
                        }
                    }
                }
            }
            if (board.showScores && !board.pendingRedraw) {
                board.host.drawText(gl,
                        BoardGeometry.makeText(board.decor, board.context.getString(R.string.l_please_enter_name), 0, 0.25F),
                        view, projection, pass, lightPosition);
                if (board.scoreList.getWordCount() < 12) {
                    numberOfVisibleEntries = board.scoreList.getWordCount();
                }
                // Only the row at highScoreRow is drawn, even though the loop visits all visible
                // rows.
                for (int wordIndex = 0; wordIndex < numberOfVisibleEntries; wordIndex++) {
                    WordEntry wordEntry = board.scoreList.getCurrentWords().get(wordIndex);
                    String scoreText = wordEntry.score + " - " + wordEntry.position;
                    String nameText = wordEntry.text;
                    // Keeps the text after the last '='; "120 - 3" has none, so lastIndexOf gives
                    // -1 and the whole string is kept.
                    String shortLabel = scoreText.substring(scoreText.lastIndexOf("=") + 1);
                    if (wordIndex == GameOptions.highScoreRow) {
                        board.host.drawText(gl, BoardGeometry.makeText(board.decor, nameText, wordIndex, 0.25F),
                                view, projection, pass, lightPosition);
                        board.host.drawText(gl, BoardGeometry.makeLabel(board.decor, shortLabel, wordIndex, 0.25F),
                                view, projection, pass, lightPosition);
                    }
                }
            }
        }
    }

    /**
     * The discarded word starts over its grid cell and flies to the top of the list. Rows are
     * spaced by cellWidth here, as in acceptWord.
     */
    public void discardWord(String text, int column, int row, boolean flag) {
        DefinitionLoader panel = wordPanel;
        LetterBoard letterGrid = grid;
        float originX = letterGrid.translateX;
        float step = letterGrid.cellWidth;
        float wordY = letterGrid.translateY - row * step;
        float wordZ = letterGrid.translateZ;
        AnimatedText sprite = new AnimatedText(panel.context, panel.renderer, text, column * step + originX, wordY, wordZ, flag);
        sprite.shaderType = ShadedObject.ShaderType.discard;
        // Flies to the top of the word list at a step of 0.03, slower than the 0.04 used in
        // acceptWord.
        sprite.startAnimation(panel.posX, panel.posY, panel.posZ, 0.0F, 0.0F, 0.0F);
        sprite.computeStep(0.03F);
        sprite.startAnimation(panel.letterSize, panel.letterDepth, panel.scaleX, panel.scaleY);
        Log.d(panel.tag, "adding discarded letters : " + sprite);
        // Inserted at the front of pendingScores, which drawFrame animates and prunes in mode 1.
        panel.pendingScores.add(0, sprite);
    }

    /**
     * Switches the display mode under the scene lock. It clears the bonuses, reloads button
     * layouts, moves the camera and starts the music that belongs to the new mode. Nothing past
     * the scoreboard flag runs until a word panel exists.
     */
    public void setMode(DisplayMode mode) {
        DisplayMode titleMode = DisplayMode.dmMenu;
        // Locks the scene as handleTouch and onKey do, so input is not applied halfway through a
        // mode change.
        synchronized (this) {
            DisplayMode lastMode = dialogMode;
            DisplayMode optionMode = DisplayMode.dmOption;
            // Leaving the options mode marks the scoreboard texture stale, and this happens even
            // before wordPanel exists.
            if (lastMode == optionMode) {
                scoreboard.textureStale = true;
            }
            dialogMode = mode;
            if (wordPanel != null) {
                // Every mode starts with the scoreboard hidden and its score view off; the modes
                // that need them turn them back on.
                scoreboard.setVisible(false);
                scoreboard.setShowScores(false);
                DisplayMode current = dialogMode;
                switch (current.ordinal()) {
                    case 0:
                        // Title music restarts only when sound is on, silent mode is off and the
                        // previous mode was neither options nor scores, so moving between those
                        // screens keeps the track playing.
                        if (GameOptions.soundEnabled && !GameOptions.silentMode && !lastMode.equals(optionMode)
                                && !lastMode.equals(DisplayMode.dmScore)) {
                            Log.d(TAG, "lastmode = : " + lastMode);
                            // The service is stopped before being started again with the new
                            // track's raw resource id and looping flag in the intent.
                            Intent intent = new Intent(context, SoundService.class);
                            context.stopService(intent);
                            intent.putExtra("id", R.raw.hallier);
                            intent.putExtra("looping", false);
                            context.startService(intent);
                        }
                        powerUps.clearBonuses();
                        reloadGlResources();
                        // The title letters are rebuilt on each entry to this mode, restarting
                        // their fly-in.
                        createTitleLetters();
                        camera.setTarget(BoardGeometry.stateTarget(current, stateHolderDecor()));
                        return;
                    case 1: {
                        handmadekeyboard.setLeftKeysVisible(false);
                        handmadekeyboard.setRightKeyVisible(false);
                        // Unless bonuses are disabled, the game starts with three calls each for
                        // joker and word length 4 and ten each of the three rocket kinds.
                        if (!GameOptions.bonusesDisabled) {
                            BonusManager bonuses = powerUps;
                            BonusManager.BonusType joker = BonusManager.BonusType.joker;
                            bonuses.addBonus(joker);
                            powerUps.addBonus(joker);
                            powerUps.addBonus(joker);
                            BonusManager.BonusType nextWord4 = BonusManager.BonusType.newtWord4length;
                            powerUps.addBonus(nextWord4);
                            powerUps.addBonus(nextWord4);
                            powerUps.addBonus(nextWord4);
                            powerUps.addBonuses(BonusManager.BonusType.rocketLetter, 10);
                            powerUps.addBonuses(BonusManager.BonusType.rocketColumn, 10);
                            powerUps.addBonuses(BonusManager.BonusType.rocketLine, 10);
                        }
                        // Buttons are laid out for the new mode before play starts, and the
                        // previous game's found words are cleared.
                        reloadGlResources();
                        wordPanel.scores.clear();
                        LetterDropper letters = this.letterSet;
                        // Both runners are cleared under the dropper's lock so a new letter can be
                        // spawned from empty.
                        synchronized (letters) {
                            letters.stuckLetter = null;
                            letters.falling = null;
                        }
                        // The multitexture shaders are loaded only the first time.
                        if (pixelVertexShader == 0) {
                            pixelVertexShader = ShaderLoader.loadVertexShader("letterpixelVertexShader",
                                    R.raw.per_pixel_vertex_shader_multitexture);
                        }
                        if (pixelFragmentShader == 0) {
                            pixelFragmentShader = ShaderLoader.loadFragmentShader("letterpixelFragmentShader",
                                    R.raw.per_pixel_fragment_shader_multitexture);
                        }
                        this.letterSet.spawnLetter();
                        camera.setTarget(BoardGeometry.stateTarget(current, stateHolderDecor()));
                        // Game music loops, unlike the other tracks.
                        if (GameOptions.soundEnabled && !GameOptions.silentMode) {
                            Intent intent = new Intent(context, SoundService.class);
                            context.stopService(intent);
                            intent.putExtra("id", R.raw.ahirabiguine_11);
                            intent.putExtra("looping", true);
                            context.startService(intent);
                        }
                        return;
                    }
                    case 2:
                        // The score track starts only when the previous mode was not the menu.
                        scoreboard.setVisible(true);
                        powerUps.clearBonuses();
                        reloadGlResources();
                        camera.setTarget(BoardGeometry.stateTarget(current, stateHolderDecor()));
                        if (GameOptions.soundEnabled && !GameOptions.silentMode && !lastMode.equals(titleMode)) {
                            Intent intent = new Intent(context, SoundService.class);
                            context.stopService(intent);
                            intent.putExtra("id", R.raw.satie_gnossieznne);
                            intent.putExtra("looping", false);
                            context.startService(intent);
                        }
                        return;
                    case 3:
                        // Mode 3 starts name entry from the account name and shows the score list
                        // with the on-screen keyboard.
                        playerName = state.gameData.accountName;
                        scoreboard.setVisible(true);
                        scoreboard.setShowScores(true);
                        handmadekeyboard.setLeftKeysVisible(true);
                        handmadekeyboard.setRightKeyVisible(true);
                        nameEntryActive = true;
                        scoreboard.setVisible(true);
                        powerUps.clearBonuses();
                        reloadGlResources();
                        camera.setTarget(BoardGeometry.stateTarget(current, stateHolderDecor()));
                        if (GameOptions.soundEnabled && !GameOptions.silentMode && !lastMode.equals(titleMode)) {
                            Intent intent = new Intent(context, SoundService.class);
                            context.stopService(intent);
                            intent.putExtra("id", R.raw.satie_gnossieznne);
                            intent.putExtra("looping", false);
                            context.startService(intent);
                        }
                        return;
                    case 4:
                        powerUps.clearBonuses();
                        reloadGlResources();
                        camera.setTarget(BoardGeometry.stateTarget(current, stateHolderDecor()));
                        return;
                    // Mode 5 keeps the bonuses cleared and the buttons relaid like the other
                    // modes.
                    case 5:
                        // Mode 5 leaves the camera where it is and ends any timed name entry.
                        powerUps.clearBonuses();
                        reloadGlResources();
                        nameEntryActive = false;
                        return;
                    case 6:
                        powerUps.clearBonuses();
                        reloadGlResources();
                        camera.setTarget(BoardGeometry.stateTarget(current, stateHolderDecor()));
                        return;
                    case 7: {
                        // Mode 7 starts from the options player name and sets pendingRedraw, so
                        // drawScoreboard shows the typed label and skips the board model and its
                        // texture redraw.
                        playerName = optionsData.playerName;
                        Log.d(TAG, "FOptionsData.playerName = " + optionsData.playerName);
                        Log.d(TAG, "state.getGameData().getPlayerName() = " + state.gameData.accountName);
                        scoreboard.setVisible(true);
                        ScoreRenderer board = scoreboard;
                        board.label = playerName;
                        board.visible = true;
                        board.pendingRedraw = true;
                        handmadekeyboard.setLeftKeysVisible(true);
                        handmadekeyboard.setRightKeyVisible(true);
                        nameEntryActive = true;
                        scoreboard.setVisible(true);
                        powerUps.clearBonuses();
                        reloadGlResources();
                        camera.setTarget(BoardGeometry.stateTarget(current, stateHolderDecor()));
                        if (GameOptions.soundEnabled && !GameOptions.silentMode && !lastMode.equals(titleMode)) {
                            Intent intent = new Intent(context, SoundService.class);
                            context.stopService(intent);
                            intent.putExtra("id", R.raw.satie_gnossieznne);
                            intent.putExtra("looping", false);
                            context.startService(intent);
                        }
                        return;
                    }
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Handles a found word: speaks it, requests its definition, adds an animated copy flying from
     * its grid cell to the top of the list, and shifts the older visible words down one row.
     */
    public void acceptWord(String word, int column, int row, boolean proper) {
        DefinitionLoader panel = wordPanel;
        LetterBoard letterGrid = grid;
        float originX = letterGrid.translateX;
        float step = letterGrid.cellWidth;
        float wordY = letterGrid.translateY - row * step;
        float wordZ = letterGrid.translateZ;
        panel.voiceManager.speak(word);
        // The word goes into the cache with a null value and its previous dictionary definition is
        // dropped before a new DefinitionTask fetches it.
        panel.cachedWords.put(word, null);
        panel.definitions.remove(DefinitionLoader.DefinitionSource.googledictionnary);
        DefinitionLoader.DefinitionTask task = panel.new DefinitionTask();
        task.execute("googledictionnary", word);
        AnimatedText sprite = new AnimatedText(panel.context, panel.renderer, word, column * step + originX, wordY, wordZ, proper);
        sprite.shaderType = ShadedObject.ShaderType.found;
        sprite.startAnimation(panel.posX, panel.posY, panel.posZ, 0.0F, 0.0F, 0.0F);
        sprite.computeStep(0.04F);
        sprite.startAnimation(panel.letterSize, panel.letterDepth, panel.scaleX, panel.scaleY);
        // Newest word first; drawFrame draws only the first ten.
        panel.scores.add(0, sprite);
        // shift the older words down the list
        for (int index = 1; index < Math.min(panel.scores.size(), 10); index++) {
            // Entries 1 to 9 move to posY - scaleY × index, so entry 2 targets two rows below the
            // top.
            panel.scores.get(index).startAnimation(panel.posX, panel.posY - panel.scaleY * index, panel.posZ, 0.0F, 0.0F, 0.0F);
            panel.scores.get(index).computeStep(0.02F);
        }
    }

    /**
     * Lays the letters of text out as a centred row in the letter scene. Needs a current GL
     * context because each letter is initialised here.
     */
    public void showWordLetters(String text, int vertexShader, int fragmentShader) {
        for (int cpt = 0; cpt < text.length(); cpt++) {
            char letterChar = text.charAt(cpt);
            GridRunner runner = new GridRunner(context, letterChar, letterGlyphs, letterSet, 0.5F, 0.5F, grid);
            // Letters are 0.5 apart and centred on x = 0: for "ABC", -0.5 × 2 / 2 = -0.5 gives x =
            // -0.5, 0, 0.5.
            runner.setTranslation(cpt * 0.5F + -0.5F * (text.length() - 1) / 2.0F, GameOptions.letterStartY, GameOptions.letterStartZ);
            runner.setRotation(35.0F, 0.0F, 0.0F);
            String name = "letter" + cpt;
            // Children are keyed "letter0", "letter1" and so on, so a later call replaces the
            // entries with the same index and leaves any higher ones in place.
            letterScene.children.put(name, runner);
            runner.setVertexShader(vertexShader);
            runner.setFragmentShader(fragmentShader);
            runner.initPrograms(gl);
        }
    }

    /**
     * Builds a four-point drop path for a runner: its current spot, a lift of 2 up and 1 back, a
     * point over the grid front, and the landing spot on the lowest free cell of its column.
     */
    public void computeDropPath(GridRunner runner) {
        VertexBuffer[] vertex = new VertexBuffer[4];
        vertex[0] = new VertexBuffer(runner.translateX, runner.translateY, runner.translateZ);
        vertex[1] = new VertexBuffer(runner.translateX, runner.translateY + 2.0F, runner.translateZ - 1.0F);
        vertex[2] = new VertexBuffer(runner.translateX, runner.translateY + 2.0F, grid.translateZ + 1.0F);
        float runnerX = runner.translateX;
        LetterBoard letterGrid = grid;
        // The column comes from the letter x. With grid.translateX -2.5 and cellWidth 1, x = 0.5 gives column 3.
        int column = Math.round((runnerX - letterGrid.translateX) / letterGrid.cellWidth);
        // The scan starts at gridSize and decrements before each test, so it first checks the
        // bottom row, gridSize - 1.
        int row = letterGrid.gridSize;
        float collisionY;
        // find the lowest free cell of the column
        while (true) {
            // Row index grows downwards (y = grid.translateY - row × cellHeight), so the scan starts at the bottom
            // row, size - 1.
            if (--row < 0) {
                // A full column lands at translateY, the y of the top row.
                collisionY = letterGrid.translateY;
                break;
            }
            if (letterGrid.grid.cells[column][row] == '\0') {
                // On a 6-high grid with an empty bottom row the landing y is translateY - 5 ×
                // cellHeight.
                collisionY = letterGrid.translateY - row * letterGrid.cellHeight;
                break;
            }
        }
        // The runner's height is subtracted from the cell y to get the landing point.
        vertex[3] = new VertexBuffer(runnerX, collisionY - runner.height, grid.translateZ);
    }

    /**
     * Handles a hardware key during name entry: Enter commits the lowercased name and returns to
     * the menu, Delete removes the last character, and letters or digits are appended under the
     * 13-character bound. The scoreboard label or the pending high-score row is then refreshed,
     * even after a commit.
     */
    public void onNameKey(KeyEvent event) {
        Log.d(TAG, "NameKey : " + event.getKeyCode());
        DisplayMode mode = dialogMode;
        // Keys without a printable character give 0, which is neither a letter nor a digit and is
        // ignored.
        char code = (char) event.getUnicodeChar();
        int keyCode = event.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_ENTER) {
            if (keyCode != KeyEvent.KEYCODE_DEL) {
                if (playerName.length() <= 12 && (Character.isLetter(code) || Character.isDigit(code))) {
                    playerName = playerName + code;
                }
            } else if (playerName.length() > 0) {
                playerName = playerName.substring(0, playerName.length() - 1);
            }
        } else {
            // The name is lowercased for the account and the options but kept as typed in
            // playerName.
            state.gameData.accountName = playerName.toLowerCase();
            optionsData.playerName = playerName.toLowerCase();
            state.gameData.persistScores();
            state = new MenuState(this, state.gameData);
            stateChanged = true;
            nameEntryActive = false;
        }
        // A name change shows the name being typed; only a high score's name goes into its row.
        if (mode == DisplayMode.dmChangeName) {
            scoreboard.label = playerName;
            return;
        }
        ScoreList scoreList = highScores;
        // The row text is the lowercased name, '=' and the score, e.g. "ana=120".
        scoreList.updateWord(GameOptions.highScoreRow, playerName.toLowerCase() + "=" + score, score, wordPanel.scoreCount());
    }

    /**
     * Handles an on-screen key during name entry in modes 3 and 7: '>' saves the scores and
     * returns to the menu, '<' deletes, and letters or digits are appended. The last row of the
     * high-score list is then rewritten with "name=score".
     */
    public void onHandmadeNameKey(String keycode) {
        Log.d(TAG, "NameKey : " + keycode);
        // The key text is trimmed before its first character is taken for appending, while '>' and
        // '<' are tested on the untrimmed text.
        char charcode = keycode.trim().charAt(0);
        if (keycode.charAt(0) == '>') {
            state.gameData.persistScores();
            state = new MenuState(this, state.gameData);
            stateChanged = true;
            nameEntryActive = false;
        } else if (keycode.charAt(0) == '<') {
            if (playerName.length() > 0) {
                playerName = playerName.substring(0, playerName.length() - 1);
            }
        } else if (playerName.length() <= 12 && (Character.isLetter(charcode) || Character.isDigit(charcode))) {
            playerName = playerName + charcode;
        }
        ScoreList scoreList = highScores;
        // Unlike onNameKey, this writes the list's last row rather than highScoreRow, and keeps
        // the name's case.
        scoreList.updateWord(scoreList.getWordCount() - 1, playerName + "=" + score, score, wordPanel.scoreCount());
    }

    /**
     * Derives letter size, grid offsets and ground height from the grid size on a 6-unit board,
     * refreshes the decor drop height, and recomputes the fall distance. Synchronised on the
     * scene, like the input handlers.
     */
    public synchronized void computeLetterDim() {
        int gridsize = optionsData.gridSize;
        Log.d(TAG, "computeLetterDim gid size : " + gridsize);
        GameOptions.boardWidth = 6.0F;
        float size = gridsize;
        // Letters are square: a 6-wide grid gives 1 × 1, and a 12-wide grid gives 0.5 × 0.5.
        GameOptions.letterWidth = 6.0F / size;
        GameOptions.letterHeight = GameOptions.boardWidth / size;
        Log.d(TAG, "Letter widht height :" + GameOptions.letterWidth + "/" + GameOptions.letterHeight);
        float boardWidth = GameOptions.boardWidth;
        // gridOffsetX centres the first column: 0.5 - 3 = -2.5 for a 6-wide grid.
        GameOptions.gridOffsetX = GameOptions.letterWidth / 2.0F + -boardWidth / 2.0F;
        // gridOffsetY puts the top row half a letter below the board height: 6 - 0.5 = 5.5 for a
        // 6-wide grid.
        float top = GameOptions.boardWidth - GameOptions.letterHeight / 2.0F;
        // applyDecor must run before DecorSettings.current is read, so the value matches
        // currentDecor.
        BoardGeometry.applyDecor(currentDecor);
        GameOptions.dropStartY = DecorSettings.current.dropStartY;
        GameOptions.gridOffsetY = top + 0.0F;
        // Every grid size the options allow (4 to 12) uses -1. Any other size sets groundY from
        // the letter height instead; with gridSize 3 and height 2 it would be -1.5.
        switch (gridsize) {
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                GameOptions.groundY = -1.0F;
                break;
            default:
                GameOptions.groundY = -GameOptions.letterHeight * 0.75F;
                break;
        }
        // Uses dropStartZ and dropEndZ as initScene last set them; letterSet receives the value
        // only when it exists.
        double distance = fallDistance = GameOptions.dropEndZ - GameOptions.dropStartZ;
        LetterDropper letters = this.letterSet;
        if (letters != null) {
            letters.fallDistance = distance;
        }
        GameOptions.animSpeed = 4.0F;
        GameOptions.lineClearDelay = 4.0F;
        GameOptions.cameraDistance = -4.0F;
        GameOptions.cameraHeight = 4.0F;
    }

    /**
     * Rebuilds decor-dependent objects: the decor layer's height and the water's depth follow
     * currentDecor, while the background model follows optionsData.decorType, with ile as the
     * fallback.
     */
    public final void updateDecor() {
        RenderNode layer = this.decorLayer;
        if (layer != null) {
            layer.translateY = BoardGeometry.decorOffset(currentDecor);
        }
        app.render.GameOptions data = optionsData;
        BoardGeometry.DecorType decor;
        if (data != null && (decor = data.decorType) != null) {
            // currentDecor and optionsData.decorType can differ until handleMenuTouch or
            // stateHolderDecor syncs them, so the background may use a different decor than the
            // layer and water.
            background = BoardGeometry.createDecor(letterFactory, decor);
        } else {
            background = BoardGeometry.createDecor(letterFactory, BoardGeometry.DecorType.ile);
        }
        WaterRenderer water = waterRenderer;
        if (water != null) {
            float depth = water.initY = BoardGeometry.decorDepth(currentDecor);
            ArrayList<Vector3f> waves = new ArrayList<>();
            // The water gets a fresh list with one wave at its own position, the new depth and its
            // scale.
            water.waves = waves;
            waves.add(new Vector3f(water.initX, water.initZ, depth, water.scale));
        }
    }

    /**
     * Draws the loaded word's definition below a "Mot :" heading. On first use it cuts the
     * definition into words that keep the punctuation that follows them, wraps them into lines
     * that fit the screen width and caches the lines in AppState. Each line is centred and shifted
     * by a quarter screen, and the definition is dropped after 100 ms per character.
     */
    public final void drawDefinition() {
        gl.glEnable(GL10.GL_BLEND);
        Matrix.multiplyMM(modelMatrix2, 0, projMatrix, 0, viewMatrix, 0);
        int top = GameOptions.screenHeight / 6;
        int leftMargin = GameOptions.screenWidth / 4;
        shader.setColor(1.0F, 1.0F, 1.0F, 1.0F, modelMatrix2);
        shader.drawText(" Mot : " + AppState.currentWord, 0.0F, screenHeight / 2 - 50, 0.0F, 0.0F);
        int vmargin = (int) (top - shader.lineHeight());
        shader.flush();
        int width = GameOptions.screenWidth;
        FontAtlas font = shader;
        // Characters per line are the screen width over one character's advance: 1080 px at width
        // 20 and scale 1 gives 54.
        int maxchars = width / (int) (font.charWidth * font.charScale);
        List<String> vtext;
        // The cached lines are reused until AppState.parsed is cleared.
        if (AppState.parsed) {
            vtext = AppState.lines;
        } else {
            ArrayList<String> lines = new ArrayList<>();
            AppState.definition = TextCleaner.clean(AppState.definition);
            Log.d(AppState.TAG, "definition to parse : " + AppState.definition);
            ArrayList<String> pieces = new ArrayList<>();
            // Splits on runs of characters other than ASCII letters, digits, underscore and the
            // accented letters listed in the pattern.
            List<String> words = Arrays.asList(AppState.definition.split("[^\u00e0\u00e2\u00e9\u00e8\u00ea\u0129\u00ee\u00f4\u00f6\u00fb\u0169A-Za-z0-9_]+"));
            Log.d(AppState.TAG, "definitionToDisplay length = " + AppState.definition.length());
            int currentWordIndex = 0;
            // keep the punctuation that follows each word
            for (String word : words) {
                // each earlier word added one piece, so this is the word's place even when it repeats
                int index = pieces.size();
                Log.d(AppState.TAG, "word " + index + " of " + words.size());
                if (index < words.size() - 1) {
                    String afterWord = words.get(index + 1);
                    // The word is searched from currentWordIndex, and the text up to the next
                    // word's first match after it is appended, e.g. "chat, animal" gives "chat, "
                    // then "animal.".
                    int wordStart = AppState.definition.indexOf(word, currentWordIndex);
                    int charAfterIndex = word.length() + wordStart;
                    int endCharAfterIndex = AppState.definition.indexOf(afterWord, charAfterIndex);
                    // When the next word is not found after this one, the word is kept without its
                    // trailing text.
                    if (endCharAfterIndex == -1 || charAfterIndex >= endCharAfterIndex) {
                        Log.d(AppState.TAG, "Error afterWord =" + afterWord + "currentWordIndexInDefinition = " + currentWordIndex);
                    } else {
                        Log.d(AppState.TAG, "charAfterIndex " + charAfterIndex + " endCharAfeterIndex " + endCharAfterIndex);
                        // A lone "e" is replaced by "exemple : " before its trailing text is
                        // added.
                        if (word.equals("e")) {
                            word = "exemple : ";
                        }
                        word = word + AppState.definition.substring(charAfterIndex, endCharAfterIndex);
                    }
                } else {
                    // The last word gets a full stop.
                    word = word + ".";
                }
                pieces.add(word);
                // Advances by the length of the built piece.
                currentWordIndex += word.length();
            }
            String line = "";
            int next;
            // wrap the pieces into lines that fit on screen
            for (int cpt = 0; cpt < pieces.size(); cpt = next) {
                next = cpt + 1;
                String piece = pieces.get(cpt) + " ";
                // A piece plus its space joins the current line while the total stays within
                // maxchars; otherwise the current line is emitted and the piece starts a new one.
                if (piece.length() + line.length() <= maxchars) {
                    line = line + piece;
                    // The last piece always emits the line it ends in.
                    if (next >= pieces.size()) {
                        Log.d(AppState.TAG, "last newLine = " + line);
                        lines.add(line);
                    }
                } else {
                    Log.d(AppState.TAG, "newLine = " + line);
                    lines.add(line);
                    line = piece;
                    if (next >= pieces.size()) {
                        Log.d(AppState.TAG, "last newLine = " + line);
                        lines.add(line);
                    }
                }
            }
            AppState.lines = lines;
            AppState.parsed = true;
            vtext = lines;
        }
        for (String line : vtext) {
            float screenWidthPixels = GameOptions.screenWidth;
            float length = line.length();
            FontAtlas lineFont = shader;
            // Centres the line, then shifts it by leftMargin: screen 1080, a 40-character line at
            // 20 px gives (1080 - 800) / 2 + 270 = 410.
            int marginpixel = (int) (screenWidthPixels - lineFont.charWidth * lineFont.charScale * length) / 2 + leftMargin;
            lineFont.setColor(1.0F, 1.0F, 1.0F, 1.0F, modelMatrix2);
            float lineY = vmargin;
            shader.drawText(line, marginpixel, lineY, 0.0F, 0.0F);
            vmargin = (int) (lineY - shader.lineHeight());
            shader.flush();
        }
        // Display time is 100 ms per character, so a 200-character definition stays up 20 s after
        // AppState.startTime.
        long updatetime = AppState.definition.length() * 100;
        if (System.currentTimeMillis() > AppState.startTime + updatetime) {
            AppState.loaded = false;
        }
    }

    /**
     * Sets up the 20 debug bounds slots indexed by slot in drawNodeBounds.
     */
    public GameScene(Context context, int screenWidth, int screenHeight, int gridWidth) {
        super(context);
        this.bounds = new Bounds[20];
        for (int cpt = 0; cpt < this.bounds.length; cpt++) {
            this.bounds[cpt] = new Bounds();
        }
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        initScene();
    }

    /**
     * Takes its options, decor and player name from the given options, but does not call
     * initScene, so shaderLoader and the drop and camera settings are not set here and the screen
     * size stays 0.
     */
    public GameScene(Context context, int shapeIndex, app.render.GameOptions options) {
        super(context);
        optionsData = options;
        currentDecor = options.decorType;
        playerName = options.playerName;
        this.bounds = new Bounds[20];
        for (int cpt = 0; cpt < this.bounds.length; cpt++) {
            this.bounds[cpt] = new Bounds();
        }
    }

    /**
     * Draws the name prompt and the name typed so far from the HUD top, plus position and speed
     * lines when playerState is active, then restores blending off and depth testing on for later
     * 3D drawing.
     */
    public void drawNameEntry() {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_BLEND);
        Matrix.multiplyMM(modelMatrix2, 0, projMatrix, 0, viewMatrix, 0);
        int centerShiftUp = screenHeight / 2 - 50;
        shader.setColor(1.0F, 1.0F, 1.0F, 1.0F, modelMatrix2);
        float promptLine = centerShiftUp;
        shader.drawText("Veuillez entrer votre nom", 0.0F, promptLine, -0.01F, 0.0F);
        float nameLine = (int) (promptLine - shader.lineHeight());
        shader.drawText(playerName, 0.0F, nameLine, -0.01F, 0.0F);
        PlayerState player = this.playerState;
        if (player.active && player.node != null) {
            float positionLine = (int) (nameLine - shader.lineHeight());
            shader.drawText(" Position (" + playerState.node.getClass().getSimpleName() + ") = " + playerState.node.getTranslateX()
                    + " y = " + playerState.node.getTranslateY() + " z = " + playerState.node.getTranslateZ(), -0.01F, positionLine, 0.0F, 0.0F);
            int speedLine = (int) (positionLine - shader.lineHeight());
            shader.drawText(" Speed = 0.05", -0.01F, speedLine, 0.0F, 0.0F);
        }
        shader.flush();
        gl.glDisable(GL10.GL_BLEND);
        gl.glEnable(GL10.GL_DEPTH_TEST);
    }

    /**
     * Widens the slot's running min/max with the node's current translation, prints position and
     * bounds cut to four characters each, and returns the y two lines lower. A null node returns
     * lineY unchanged and draws nothing.
     */
    public int drawNodeBounds(int lineY, int slot, RenderNode node, String name) {
        if (node != null) {
            // Bounds fields start at 0, so every range includes 0 until a node moves past it.
            if (node.getTranslateX() > bounds[slot].maxX) {
                bounds[slot].maxX = node.getTranslateX();
            }
            if (node.getTranslateX() < bounds[slot].minX) {
                bounds[slot].minX = node.getTranslateX();
            }
            if (node.getTranslateY() > bounds[slot].maxY) {
                bounds[slot].maxY = node.getTranslateY();
            }
            if (node.getTranslateY() < bounds[slot].minY) {
                bounds[slot].minY = node.getTranslateY();
            }
            if (node.getTranslateZ() > bounds[slot].maxZ) {
                bounds[slot].maxZ = node.getTranslateZ();
            }
            if (node.getTranslateZ() < bounds[slot].minZ) {
                bounds[slot].minZ = node.getTranslateZ();
            }
            int lenX = ("" + node.getTranslateX()).length();
            int lenY = ("" + node.getTranslateY()).length();
            int lenZ = ("" + node.getTranslateZ()).length();
            float line = lineY;
            // Values are cut to their first four characters: 2.75 stays "2.75", 12.345 becomes
            // "12.3", and -0.5 stays "-0.5".
            shader.drawText(name + "=" + ("" + node.getTranslateX()).substring(0, lenX >= 4 ? 4 : lenX) + ", "
                    + ("" + node.getTranslateY()).substring(0, lenY >= 4 ? 4 : lenY) + ", "
                    + ("" + node.getTranslateZ()).substring(0, lenZ >= 4 ? 4 : lenZ), 0.0F, line, 0.0F, 0.0F);
            float boundsLine = (int) (line - shader.lineHeight());
            int minLenX = ("" + bounds[slot].minX).length();
            int minLenY = ("" + bounds[slot].minY).length();
            int minLenZ = ("" + bounds[slot].minZ).length();
            int maxLenX = ("" + bounds[slot].maxX).length();
            int maxLenY = ("" + bounds[slot].maxY).length();
            int maxLenZ = ("" + bounds[slot].maxZ).length();
            String boundsString = " MinxMax X=" + ("" + bounds[slot].minX).substring(0, Math.min(4, minLenX))
                    + " - " + ("" + bounds[slot].maxX).substring(0, Math.min(4, maxLenX))
                    + ",  Y=" + ("" + bounds[slot].minY).substring(0, Math.min(4, minLenY))
                    + " - " + ("" + bounds[slot].maxY).substring(0, Math.min(4, maxLenY))
                    + ",  Z=" + ("" + bounds[slot].minZ).substring(0, Math.min(4, minLenZ))
                    + " - " + ("" + bounds[slot].maxZ).substring(0, Math.min(4, maxLenZ));
            shader.drawText(boundsString, 0.0F, boundsLine, 0.0F, 0.0F);
            lineY = (int) (boundsLine - shader.lineHeight());
        }
        return lineY;
    }

    /**
     * Also stores the chosen decor in currentDecor, with ile as the fallback when options or
     * decor are missing.
     */
    public final BoardGeometry.DecorType stateHolderDecor() {
        app.render.GameOptions data = optionsData;
        BoardGeometry.DecorType decor;
        if (data == null || (decor = data.decorType) == null) {
            decor = BoardGeometry.DecorType.ile;
        }
        currentDecor = decor;
        return currentDecor;
    }

    /**
     * Lays out the main, bonus and on-screen keyboards for the current dialogMode, which needs an
     * EGL context current on the calling thread; without one it only sets glContextLost.
     */
    public void reloadGlResources() {
        if (!((EGL10) EGLContext.getEGL()).eglGetCurrentContext().equals(EGL10.EGL_NO_CONTEXT)) {
            keyboard.layoutButtons(gl, dialogMode, screenWidth, screenHeight);
            bonusButtons.layoutButtons(gl, dialogMode, screenWidth, screenHeight);
            handmadekeyboard.layoutButtons(gl, dialogMode, screenWidth, screenHeight);
        } else {
            glContextLost = true;
        }
    }

    /**
     * Replaces the options and takes their player name; currentDecor is left as it was.
     */
    public void setOptionsData(app.render.GameOptions options) {
        optionsData = options;
        playerName = options.playerName;
    }

    /**
     * Opens the joker phase; drawFrame stamps the start time on its next frame and ends the phase
     * after jokerDurationMs.
     */
    public final void startNameEntry() {
        nameEntryActive = true;
        nameEntryStart = -1L;
    }

    /**
     * Resets the player name and the global camera and letter drop settings.
     */
    public void initScene() {
        // Clears the grid and title font and sets the player name, the replay camera, the drop
        // start and end from the current decor, the camera position and the letter start position.
        grid = null;
        titleFont = null;
        app.render.GameOptions data = optionsData;
        String name;
        if (data == null) {
            Log.d(TAG, "FOPtiondata null  " + Thread.currentThread().getStackTrace().toString());
            // Without options the player name becomes the anonymous label followed by "Scene".
            name = context.getString(R.string.l_anonymous) + "Scene";
        } else {
            name = data.playerName;
        }
        playerName = name;
        GameOptions.replayCameraY = 4.0F;
        GameOptions.replayCameraZ = 2.1F;
        GameOptions.replayCameraRotationZ = -15.0F;
        // applyDecor is called before each read so DecorSettings.current matches currentDecor.
        BoardGeometry.applyDecor(currentDecor);
        GameOptions.dropStartY = DecorSettings.current.dropStartY;
        BoardGeometry.applyDecor(currentDecor);
        GameOptions.dropStartZ = DecorSettings.current.dropStartZ;
        BoardGeometry.applyDecor(currentDecor);
        GameOptions.dropEndZ = DecorSettings.current.dropEndZ;
        // These camera and letter-start values are fixed, whatever the decor.
        GameOptions.cameraX = -5.0F;
        GameOptions.cameraY = 6.0F;
        GameOptions.cameraZ = -10.0F;
        GameOptions.letterStartY = 4.0F;
        GameOptions.letterStartZ = -5.0F;
        shaderLoader = new ShaderLoader(context);
    }

    /**
     * Routes a hardware key by display mode: mode 1 types the letter into the dropper and ends the
     * joker phase on success, and modes 3 and 7 pass the event to onNameKey. Synchronised with the
     * other input handlers.
     */
    public synchronized void onKey(KeyEvent event) {
        // key codes of letters start at 29 for 'A'
        char code = Character.toUpperCase((char) (event.getKeyCode() + 36));
        int mode = dialogMode.ordinal();
        if (mode != 1) {
            if (mode == 3 || mode == 7) {
                onNameKey(event);
            }
        } else if (letterSet.typeLetter(code)) {
            nameEntryActive = false;
        }
    }

    /**
     * Running min/max of one node's translation for the debug overlay; all fields start at 0.
     */
    public class Bounds {
        public float minX;
        public float maxX;
        public float minY;
        public float maxY;
        public float minZ;
        public float maxZ = 0.0F;
    }

    public static class Counter {
        public static int count;
    }

    /**
     * Debug player marker whose position drawScore and drawNameEntry print when active and node
     * are both set.
     */
    public class PlayerState {
        public boolean active = false;
        public RenderNode node = null;

        /**
         * The target argument is ignored, so node stays null.
         */
        public PlayerState(RenderNode target) {
            active = false;
        }
    }
}
