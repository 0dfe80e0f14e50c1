/*
 * Runs the game's OpenGL rendering through the three GLSurfaceView.Renderer callbacks, all of
 * which work on one shared GameScene and on static GameOptions fields. The constructor stamps a
 * version string into the preferences and builds the scene from saved or default options.
 * onSurfaceCreated wires gameData to the scene, builds every GL object (fonts, shaders, camera,
 * lights, water, skybox, boards, buttons) and sets scene.initialized last. onSurfaceChanged
 * applies the new size to the viewport and the projection matrices, and sets up the options
 * board's off-screen texture and the scoreboard. onDrawFrame then updates timing, processes queued
 * definition entries, draws an optional water reflection, spawns timed bonuses, draws the scene,
 * switches state from the current state's code and shows or hides the soft keyboard.
 */
package app.gl;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import app.board.AuthCallback;
import app.board.CharGrid;
import app.board.UserCallback;
import app.board.GameData;
import app.board.LetterBoard;
import app.define.DefinitionConfig;
import app.define.DefinitionLoader;
import app.game.bonus.BonusItem;
import app.game.bonus.BonusManager;
import app.game.bonus.BonusManager.BonusType;
import app.game.bonus.LetterBonus;
import app.game2.BonusButtonManager;
import app.game2.ButtonRenderer;
import app.game2.CameraController;
import app.game2.GameOptions;
import app.game2.GameScene;
import app.game2.ModelLoader;
import app.ui.keyboard.KeyboardView;
import app.game.letters.LetterDropper;
import app.game2.scene.LightSettings;
import app.game2.scene.SceneLights;
import app.gl.water.WaterShader;
import app.render.BitmapCanvas;
import app.render.OptionsBoard;
import app.render.scene.BoardGeometry;
import app.scores.ScoreList;
import app.scores.ScoreRenderer;
import app.speech.VoiceManager;
import app.state.EnterNameState;
import app.state.GameOverState;
import app.state.GameState;
import app.state.MenuState;
import app.state.OptionState;
import app.state.ScoreState;
import app.state.SpeechMode;
import app.view.LetterAtlas;
import app.tao.Profiler;
import app.tao.text.LetterRenderer;
import app.tao.text.TextRenderer;
import app.tao.text.TaoQuotes;
import app.cache.model.Label;
import app.web.task.DefinitionTask;
import app.web.task.LoginTask;
import app.gl2.Marker;
import app.gl2.FrameBuffer;
import app.gl2.ShaderUtil;
import app.gl2.Texture;
import engine.gl.font.FontAtlas;
import app.gl.loader.ShaderLoader;
import app.gl.loader.TextureLoader;
import app.model.BaseModelRenderer;
import app.model.CharacterSprite;
import app.model.CompositeNode;
import app.model.HeightField;
import app.model.Quad;
import app.model.RenderNode;
import engine.model.SkyboxRenderer;
import app.model.ShadedObject;
import app.model.TextureShaderLoader;
import app.model.WaterRenderer;
import app.shadow.ShadowRenderer;
import app.theme.ScenePiece;
import common.util.AppUtils;
import common.util.OneBasedCode;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import maya.org.lettris.R;

/**
 * Renderer handed to a GameSurfaceView. GLSurfaceView calls onSurfaceCreated, then
 * onSurfaceChanged, then onDrawFrame repeatedly, so the objects built in onSurfaceCreated exist
 * before the other two use them.
 */
public class LettrisRenderer extends Marker implements GLSurfaceView.Renderer {

    public static final String TAG = LettrisRenderer.class.getName();

    /**
     * The GL ES version passed in by the caller and forwarded unchanged to every GameScene
     * constructor.
     */
    public final int glEsVersion;

    public final Context context;

    /**
     * Assigned in the constructor on every path, so it is non-null after construction.
     * onSurfaceChanged still checks it for null and builds a sized scene in that case.
     */
    public GameScene scene;

    /**
     * No code in this class assigns this field, yet onSurfaceCreated dereferences it at once. The
     * creator must set it before the GL surface is created.
     */
    public GameData gameData;

    /**
     * Private preference file whose name comes from a string resource. The constructor only uses
     * it to keep the stored version string current.
     */
    public SharedPreferences preferences;

    /**
     * Receives the new state through setState whenever a frame has set scene.stateChanged.
     */
    public GameSurfaceView view;

    /**
     * Remembers whether the last toggleSoftInput call showed the keyboard. The toggle call does
     * not say which way it goes, so this flag is the only record of the current direction.
     */
    public boolean keyboardShown = false;

    /**
     * Sets the version stamp in the preferences and builds the scene. Only GameScene and the
     * preferences are touched here, and no GL call is made, because no GL context exists yet.
     */
    public LettrisRenderer(Context context, GameSurfaceView view, int glEsVersion) {

        this.glEsVersion = glEsVersion;

        this.context=context;

        this.view=view;

        // MODE_PRIVATE keeps the file readable only by this app, and the key names also come from
        // string resources.
        preferences=context.getSharedPreferences(
                context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // Both branches leave the stored version equal to the literal. A missing key is written,
        // and a different stored value is overwritten. apply() writes asynchronously, so the
        // constructor does not wait on disk.
        if (!preferences.contains(context.getString(R.string.app_version))){
            SharedPreferences.Editor editor=preferences.edit();
            editor.putString(context.getString(R.string.app_version), "alpha-0.1");
            editor.apply();
        }
        else {

            String oldVersion=preferences.getString(context.getString(R.string.app_version), "0");
            if (!"alpha-0.1".equals(oldVersion)){
                SharedPreferences.Editor editor=preferences.edit();
                editor.putString(context.getString(R.string.app_version), "alpha-0.1");
                editor.apply();
            }
        }

        Log.d(TAG, "attempt to create LettrisScene...");
        // When no saved options exist, load returns null and defaults are built and saved at once.
        // The next launch then takes the load path and gets the same options back.
        final app.render.GameOptions loadedOptions = app.render.GameOptions.load(context);
        if (loadedOptions != null) {
            this.scene = new GameScene(context, glEsVersion, loadedOptions);
        } else {
            // The defaults are built with the font name "Arial" and saved before the scene is
            // created from them.
            final app.render.GameOptions defaultOptions = new app.render.GameOptions(context, "Arial");
            defaultOptions.saveOptions();
            this.scene = new GameScene(context, glEsVersion, defaultOptions);
        }
    }

    /**
     * The full frame only runs while scene.initialized is true, and onSurfaceCreated sets that as its
     * last step. Until then only the HUD is drawn. The state hand-off and keyboard toggling at the
     * end run in both branches.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

        if (!scene.initialized) {
            scene.drawDebugInfo();
            Log.d(GameScene.TAG, "LettrisScene onCreate stuff in progress...");
        } else {

            // Refreshed on every frame so the scene's drawing code uses the GL10 handle of the
            // current callback.
            scene.gl = gl;

            // frameSeconds is the seconds since the last frame, so a gap of 16 ms gives 0.016.
            // GameOptions.frameSeconds is given the same value.
            long frameTime=System.currentTimeMillis();
            scene.frameSeconds = (frameTime - scene.lastUpdateTime) / 1000.0f;
            scene.lastUpdateTime=System.currentTimeMillis();
            GameOptions.frameSeconds=scene.frameSeconds;

            // running fps count
            if (scene.startTime != -1) {
                // startTime holds the previous frame's time, and -1 means there has been no
                // earlier frame. Milliseconds pile up in lastFpsTime. Once they reach 1000, fps
                // takes the frame count and both counters restart, so 60 frames within a second
                // give fps 60.
                scene.lastFpsTime += (frameTime - scene.startTime);
                if (scene.lastFpsTime >= 1000) {
                    scene.lastFpsTime = 0;
                    scene.fps = scene.frameCount;
                    scene.frameCount = 0;
                }
            }
            // The count goes up on every frame, including the first, so the first one-second
            // window also includes the frame that started it.
            scene.frameCount++;
            scene.startTime=frameTime;

            // pending definition events
            DefinitionLoader dictionary = scene.dictionary;

            // An entry moves through these flags over frames. Type 1 entries get ready set and are
            // skipped from then on. Type 0 entries get ready and cached, and a later frame removes
            // them from the list. Entries of any other type match no branch and are visited again
            // every frame.
            for (DefinitionConfig entry : GameOptions.soundEntries) {
                if (entry.cached){
                    GameOptions.soundEntries.remove(entry);
                    continue;
                }
                if (entry.ready) {
                    continue;
                }
                // Only the values 1 and 0 are handled below. The other results of
                // OneBasedCode.ordinal fall through with the entry unchanged.
                int type = OneBasedCode.ordinal(entry.sourceId);
                if (type == 1) {
                    // definition to be read aloud unless speech is off
                    if (dictionary.scene.state.gameData.settings.readDefinition != SpeechMode.never) {
                        Log.d(DefinitionLoader.TAG, "logging properties..." + entry.options);
                        for (Map.Entry<String, String> kv : entry.options.entrySet()) {
                            Log.d(DefinitionLoader.TAG, kv.getKey() + " =" + kv.getValue());
                        }

                        // With no definitionType nothing is spoken and only an error is logged,
                        // but ready is still set below, so the entry is not retried.
                        if (entry.definitionType != null) {
                            StringBuilder sb = new StringBuilder();
                            if (entry.options.get("word") != null){
                                sb.append(entry.options.get("word")).append(" : ");
                            }
                            // The spoken text is "word : definition". For example, word "cat" with
                            // definition "a small animal" is spoken as "cat : a small animal".
                            // Without a word, only the definition is spoken.
                            sb.append(entry.options.get("definition"));

                            Log.d(DefinitionLoader.TAG, "spoken definition :" + sb);
                            dictionary.voiceManager.speak(sb.toString());
                        } else {
                            Log.e(DefinitionLoader.TAG, "event.type is null");
                        }
                    }
                    // ready is set for every type 1 entry, whether or not anything was spoken, but
                    // cached is never set, so the entry stays in the list and is skipped.
                    entry.ready = true;
                } else if (type == 0) {
                    // new definition : shown as a bonus or spoken, depending on speech mode
                    entry.ready=true; // avoid recursive call to this block for the same entry
                    // onDemand shows the definition as an on-screen bonus, and always speaks it
                    // right away. Any other mode does neither, and only the indexing step below
                    // still runs.
                    SpeechMode speechMode = dictionary.scene.state.gameData.settings.readDefinition;
                    if (speechMode == SpeechMode.onDemand) {
                        BonusManager bonusManager = dictionary.scene.powerUps;
                        Map<String, String> options = entry.options;
                        for (Map.Entry<String, String> kv : options.entrySet()) {
                            Log.d(BonusManager.TAG, "entry: " + kv.getKey() + " = " + kv.getValue());
                        }
                        // The value of "definitionType" names the key that holds the text. For
                        // example, definitionType "noun" reads options.get("noun"). If that key
                        // holds nothing, the plain "definition" key is used instead.
                        String definitionType = options.get("definitionType");
                        String definition = options.get(definitionType);
                        if (definition == null) {
                            definition = options.get("definition");
                        }
                        String word = options.get("word");
                        Log.d(BonusManager.TAG, "addBDefinition from event from word = " + word);
                        if (definition == null) {
                            Log.e(BonusManager.TAG, "addDefinition : definition NULL");
                        } else {
                            // The template frame is cloned before its edges move, so the shared
                            // entry in bonusPositions keeps its original position.
                            ButtonRenderer.Button frame = bonusManager.bonusPositions.get(BonusType.definition).clone();
                            // stack the new bonus below the last one
                            if (bonusManager.bonuses.size() > 0) {
                                // Each new bonus sits one frame height below the last bonus. For
                                // example, a template with top 10 and bottom 8 has a height of 2,
                                // and a last bonus laid out from 4 to 6 places the new one from 2
                                // to 4. An empty list keeps the template position.
                                BonusItem last = bonusManager.bonuses.get(bonusManager.bonuses.size() - 1);
                                float frameHeight = frame.top - frame.bottom;
                                frame.bottom = last.layout.bottom - frameHeight;
                                frame.top = last.layout.top - frameHeight;
                            }
                            // The bonus lasts GameOptions.bonusDuration and carries the definition
                            // text, the word and the definition type.
                            LetterBonus bonus = new LetterBonus(GameOptions.bonusDuration, frame, definition, word, definitionType);
                            bonusManager.bonuses.add(bonus);
                            // The layout is recomputed after the add, and then the board gets the
                            // whole list, so the board never sees a list without the new bonus.
                            bonusManager.layoutBonuses();
                            bonusManager.board.setBonuses(bonusManager.bonuses);
                            bonusManager.bonuses.indexOf(bonus);
                        }
                    } else if (speechMode == SpeechMode.always) {
                        StringBuilder sb = new StringBuilder();
                        if (entry.options.get("word") != null){
                            sb.append(entry.options.get("word")).append(" : ");
                        }
                        sb.append(entry.options.get("definition"));

                        Log.d(DefinitionLoader.TAG, "spoken definition :" + sb);
                        dictionary.voiceManager.speak(sb.toString());
                    }

                    // indexation
                    if (GameOptions.indexDefinitions) {
                        String word = entry.options.get("word");
                        String definition = entry.options.get("definition");
                        Log.d(DefinitionLoader.TAG, "index definition for word + " + word + "...");
                        if (definition != null) {
                            Log.d(DefinitionLoader.TAG, "definition not null");
                        } else {
                            Log.w(DefinitionLoader.TAG, "definition null");
                        }
                        if (word != null) {
                            Log.d(DefinitionLoader.TAG, "word not null");
                        } else {
                            Log.w(DefinitionLoader.TAG, "word null");
                        }
                        if (word != null && definition != null) {
                            Log.d(DefinitionLoader.TAG, "index definition for word + " + word + "...");
                            GameData data = dictionary.scene.state.gameData;
                            Log.d(GameData.TAG, "calling callback for savescore API");
                            Label request = new Label(word, definition);
                            new DefinitionTask(data.getActivity(), request, new UserCallback(data))
                                    .execute(new String[]{GameOptions.apiUrl + "/definitions"});
                        }
                    }
                    // After cached is set, the loop removes the entry on a later frame, so each
                    // type 0 entry is handled only once.
                    entry.cached=true;
                }
            }

            // Uptime drives the scene rotation below, while the frame timing above uses wall-clock
            // time.
            long currentTime = SystemClock.uptimeMillis();

            // After a context loss, the keyboard buttons are laid out again with the current
            // dialog mode and screen size. The flag is then cleared so the layout runs once per
            // loss.
            if (scene.glContextLost) {
                scene.keyboard.layoutButtons(gl, scene.dialogMode, scene.screenWidth, scene.screenHeight);
                scene.glContextLost = false;
            }

            // The keyboard's GL buffers are built on the GL thread at the first frame that finds
            // pendingInit set, and the flag is then cleared.
            if (scene.keyboard.pendingInit) {
                scene.keyboard.initGlBuffers(gl);
                scene.keyboard.pendingInit = false;
            }

            // 0.036 degrees per millisecond is 36 degrees per second, so a full turn takes ten
            // seconds. For example, an uptime of 12000 ms gives 432 degrees, which the modulo
            // below reduces to 72.
            float angle = 0.036f * ((int) currentTime);

            scene.angleInDegrees =  angle % 360;

            // The shadow map texture is bound to unit 5 before both the reflection pass and the
            // main pass, so it is in place for each of them.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, scene.shadowPass.shadowFramebuffer.textureIds[0]);

            // With reflections off this whole pass is skipped, and only the main pass below draws.
            if (scene.optionsData.useReflections) {
                // render the reflection into the water frame buffer
                int reflectionFrameBuffer = scene.waterRenderer.textures.reflectionFrameBuffer[0];
                int reflectionWidth = scene.waterRenderer.textures.size.minWidth;
                int reflectionHeight = scene.waterRenderer.textures.size.maxWidth;
                // The 2D texture binding is cleared before the frame buffer is bound, so the
                // texture being written is not also bound for sampling.
                GLES30.glBindTexture(GLES30.GL_TEXTURE_2D, 0);
                GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, reflectionFrameBuffer);
                GLES30.glViewport(0, 0, reflectionWidth, reflectionHeight);

                // mirror the camera below the water line
                float distance = 2 * (scene.camera.getPosition()[1] - scene.waterRenderer.waves.get(0).z);
                float height = scene.camera.translateY;
                scene.camera.translateY = height - distance;
                // The flip and the lowered translateY are undone right after the reflection draws. Both
                // halves must stay paired, or the main pass renders from the mirrored camera.
                scene.camera.flipped = !scene.camera.flipped;
                scene.viewMatrix2 = scene.camera.computeViewMatrix();
                scene.skybox.render(gl, scene.viewMatrix2, scene.projectionMatrix);
                // Only in the dialog mode with ordinal 1 are the stuck and falling letters added
                // to the reflection. In every other mode only the skybox is reflected.
                if (scene.dialogMode.ordinal() == 1) {
                    if (scene.letterSet.stuckLetter != null)
                        scene.letterSet.stuckLetter.draw(gl, scene.viewMatrix2, scene.projectionMatrix, 0, scene.sceneLights.viewPos);
                    if (scene.letterSet.falling != null)
                        scene.letterSet.falling.draw(gl, scene.viewMatrix2, scene.projectionMatrix, 0, scene.sceneLights.viewPos);
                }

                scene.camera.translateY = height;
                scene.camera.flipped = !scene.camera.flipped;
                scene.viewMatrix2 = scene.camera.computeViewMatrix();

                scene.waterRenderer.textures.unbindFrameBuffer();
            }

            // Timed bonuses come while playing, with or without the reflections.
            if (scene.dialogMode.ordinal() == 1) {
                if (scene.powerUps != null) {
                    long now = System.currentTimeMillis();
                    long timeStamp = scene.powerUps.spawnSlot.timestamp;
                    // A timestamp of -1 means the spawn timer has not started. The first frame
                    // only starts it, because now minus now is 0. After that, a bonus is added
                    // once bonusIntervalMs has passed, and the timer restarts.
                    if (now - (timeStamp == -1 ? now : timeStamp) > GameOptions.bonusIntervalMs) {
                        BonusType bonusType = BonusType.joker;
                        try {
                            // range is a whole number from 0 up to, but not including,
                            // totalWeight. Each type then owns the span from the running sum of
                            // the weights before it up to its cumulativeWeight.
                            int range = (int) (Math.random() * BonusType.totalWeight);

                            Log.d(BonusManager.TAG, "totalWeight : " + BonusType.totalWeight + " randoMrange = " + range);
                            int weight = 0;
                            // For example, with weights 5, 3 and 2 (cumulative 5, 8 and 10), a
                            // range of 6 fails the first span [0,5), adds 5, and falls in [5,8),
                            // so the second type is chosen. If no span matches, joker is used, and
                            // an exception also leaves joker.
                            for (int i = 0; ; i++) {
                                if (i >= BonusType.values().length) {
                                    Log.d(BonusManager.TAG, "out of range : " + range);
                                    bonusType = BonusType.joker;
                                    break;
                                }
                                BonusType potentialType = BonusType.values()[i];
                                if (range >= weight && range < potentialType.cumulativeWeight) {
                                    bonusType = potentialType;
                                    break;
                                }
                                weight += potentialType.weight;
                            }
                        } catch (Exception e) {
                        }

                        // The chosen bonus is added, and the timestamp is reset to now, so the
                        // next bonus comes only after another full bonusIntervalMs.
                        scene.powerUps.addBonus(bonusType);
                        Log.d(BonusManager.TAG, "changing LetterType = " + bonusType);
                        scene.powerUps.spawnSlot.timestamp = now;
                    } else if (timeStamp == -1) {
                        scene.powerUps.spawnSlot.timestamp = now;
                    }
                }
            }

            // The view matrix is recomputed every frame, so camera moves from input or animation
            // apply to the main pass whether or not the reflection ran.
            scene.viewMatrix2 = scene.camera.computeViewMatrix();

            // The four GL buffers of the old background are deleted before updateDecor builds
            // new ones. Without this, every refresh would leave the previous buffers allocated on
            // the GPU.
            if (scene.needsRefresh) {
                BaseModelRenderer background = scene.background;
                if (background != null) {
                    GLES30.glDeleteBuffers(4, new int[]{
                            background.vertexBufferId,
                            background.normalBufferId,
                            background.colorBufferId,
                            background.texCoordBufferId,
                    }, 0);
                }
                scene.updateDecor();
                // The flag is cleared right after the rebuild, so each refresh request rebuilds
                // the decor exactly once.
                scene.needsRefresh = false;
            }


            /*** clear world ***/
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

            // Depth testing is on and blending off for the opaque scene draw. The state's onDraw
            // below starts from these settings.
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glDisable(GL10.GL_BLEND);

            // Every draw call in the frame gets the same view matrix, projection matrix, offset 0
            // and light view position.
            scene.drawFrame(gl, scene.viewMatrix2, scene.projectionMatrix, 0, scene.sceneLights.viewPos);

            // Ordinals 3 and 7 restart name entry on every frame. Any other mode except 1 clears
            // nameEntryActive, and mode 1 leaves it unchanged. The keyboard toggle at the end of
            // the frame reads this flag.
            int dialogOrdinal = scene.dialogMode.ordinal();
            if (dialogOrdinal != 1) {
                if (dialogOrdinal != 3 && dialogOrdinal != 7) {
                    scene.nameEntryActive = false;
                } else {
                    scene.startNameEntry();
                }
            }

            // draw current State
            scene.state.onDraw(gl, scene.viewMatrix2, scene.projectionMatrix, 0, scene.sceneLights.viewPos);

            // get next state with respect to action
            switch (OneBasedCode.ordinal(scene.state.state)) {
                // Codes 1 to 6 from OneBasedCode.ordinal(scene.state.state) replace the state, and
                // every other code keeps it. Each new state reuses the current gameData and sets
                // stateChanged, so view.setState runs in this same frame. Menu lowers the options
                // board, while game and options raise it.
                case 1:
                    scene.optionsBoard.lowerBoard(scene.animations);
                    scene.state = new MenuState(scene, scene.state.gameData);
                    scene.stateChanged = true;
                    break;
                case 2:
                    scene.optionsBoard.raiseBoard(scene.animations);
                    scene.state = new GameState(scene, scene.state.gameData);
                    scene.stateChanged = true;
                    break;
                case 3:
                    scene.optionsBoard.raiseBoard(scene.animations);
                    scene.state = new OptionState(scene, scene.state.gameData);
                    scene.stateChanged = true;
                    break;
                // The current state is kept if it already is an EnterNameState. onExit is only
                // called when it is replaced.
                case 4: { // enter name
                    scene.startNameEntry();
                    EnterNameState enterNameState = new EnterNameState(scene, scene.state.gameData);
                    if (scene.state.getClass() != EnterNameState.class) {
                        scene.state.onExit();
                        scene.state = enterNameState;
                    }
                    scene.stateChanged = true;

                    // The letter scene is emptied and then refilled with the localized caption for
                    // the new state, built with the pixel shaders made in onSurfaceCreated.
                    scene.letterScene.children.clear();
                    scene.showWordLetters(scene.context.getString(R.string.l_please_enter_name), scene.pixelVertexShader, scene.pixelFragmentShader);
                    break;
                }
                case 5: // game over
                    // Game over ends name entry, so the keyboard logic below hides the soft
                    // keyboard if it is showing.
                    scene.nameEntryActive=false;
                    scene.state = new GameOverState(scene, scene.state.gameData);
                    scene.stateChanged = true;

                    scene.letterScene.children.clear();
                    scene.showWordLetters(scene.context.getString(R.string.l_game_over), scene.pixelVertexShader, scene.pixelFragmentShader);
                    break;
                case 6: // scores
                    scene.nameEntryActive=false;
                    scene.state = new ScoreState(scene, scene.state.gameData);
                    scene.stateChanged = true;

                    scene.letterScene.children.clear();
                    // The scores state shows the same game-over caption as the game-over state.
                    scene.showWordLetters(scene.context.getString(R.string.l_game_over), scene.pixelVertexShader, scene.pixelFragmentShader);
                    break;
                default:
                    break;
            }

            // The debug overlay is drawn last in the initialized branch, over the scene and the
            // state.
            if (scene.debugInfoShown) {
                scene.drawDebugInfo();
            }
        }

        // The flag is reset after the hand-off, so setState runs once per state change, not on
        // every frame.
        if (scene.stateChanged) {
            view.setState(scene.state);
            scene.stateChanged = false;
        }

        // When the cache option is set, the frame returns here and the soft keyboard is never
        // shown or hidden.
        if (GameOptions.useCache)
            return;

        // toggleSoftInput flips the soft keyboard: once to show it, once to hide it
        boolean nameEntryActive = scene.nameEntryActive;
        // Each change of nameEntryActive produces exactly one toggle. For example, name entry that
        // stays active for 100 frames shows the keyboard once, and the first frame after it ends
        // hides it once.
        if (nameEntryActive && !keyboardShown) {
            Log.d(TAG, "showing keyboard toggle");
            keyboardShown = true;
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else if (!nameEntryActive && keyboardShown) {
            Log.d(TAG, "hiding keyboard toggle");
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            keyboardShown = false;
        }
    }

    /**
     * Called once after surface creation and again on every size change. It recomputes everything
     * that depends on the screen size and retries the options board setup until that setup
     * succeeds.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d(TAG, "LettrisRender::onSurfaceChanged...");

        // This branch builds a scene that already knows its size. The constructor always sets
        // scene, so the branch runs only if something later clears it.
        if (scene == null) {
            Log.d(TAG, "create new LettrisScene...");
            scene = new GameScene(context, width, height, glEsVersion);
        } else {
            Log.d(GameScene.TAG, "start onSurfaceChanged...");
            // A zero width or height skips the whole update, which also avoids dividing by zero in
            // the ratios below.
            if (width != 0 && height != 0) {
                scene.gl = gl;
                scene.screenHeight = height;
                scene.screenWidth = width;
                GameOptions.screenHeight = height;
                GameOptions.screenWidth = width;
                // The aspect ratio is always the long side over the short side, so it is at least
                // 1. For example, 1080x1920 gives 1920/1080, about 1.78, in either orientation.
                GameOptions.aspectRatio = height > width ? (float) height / width : (float) width / height;
                GLES20.glViewport(0, 0, width, height);
                // The main projection spans x from -ratio to ratio and y from -1 to 1, with the
                // near plane at 1 and the far plane at 500. For example, 1080x1920 gives x from
                // -0.5625 to 0.5625.
                float ratio = (float) width / height;
                Matrix.frustumM(scene.projectionMatrix, 0, -ratio, ratio, -1.0F, 1.0F, 1.0F, 500.0F);
                int screenWidth = scene.screenWidth;
                int screenHeight = scene.screenHeight;
                float screenRatio = (float) screenWidth / screenHeight;
                // For projMatrix the shorter screen side always spans -1 to 1. Landscape widens x
                // to the ratio, and portrait stretches y to 1/ratio, so 1080x1920 gives y from
                // about -1.78 to 1.78. Its far plane is 10.
                if (screenWidth > screenHeight) {
                    Matrix.frustumM(scene.projMatrix, 0, -screenRatio, screenRatio, -1.0F, 1.0F, 1.0F, 10.0F);
                } else {
                    Matrix.frustumM(scene.projMatrix, 0, -1.0F, 1.0F, -1.0F / screenRatio, 1.0F / screenRatio, 1.0F, 10.0F);
                }
                // viewMatrix holds an orthographic projection that is min pixels wide and centred
                // vertically. min/2 is integer division, so a min of 1080 gives y from -540 to
                // 540.
                int min = Math.min(scene.screenWidth, scene.screenHeight);
                Matrix.orthoM(scene.viewMatrix, 0, 0.0F, min, -min / 2, min / 2, 1.0F, 100.0F);
                // The keyboard is built near the end of onSurfaceCreated, so this reload only
                // happens once that step has run.
                if (scene.keyboard != null) {
                    scene.reloadGlResources();
                }

                OptionsBoard board = scene.optionsBoard;
                if (board != null) {
                    // The board is drawn with the orthographic matrix computed above, not with the
                    // perspective projection.
                    board.projectionMatrix = scene.viewMatrix;
                    int boardTexture = scene.textureLoader.loadTexture("boardtexture", R.drawable.ardoise2_512);
                    // Board setup runs until it succeeds. enabled is only set when both
                    // shaders are present, so a missing shader retries on the next surface change.
                    if (!board.enabled) {
                        // The off-screen frame buffer is built only while active is true. active
                        // then becomes the completeness result, so an incomplete buffer is not
                        // rebuilt on later calls.
                        if (board.active) {
                            // off-screen frame buffer for the board texture
                            FrameBuffer frameBuffer = new FrameBuffer(gl, 1024, 1024);
                            board.frameBuffer = frameBuffer;
                            GLES20.glGenFramebuffers(1, frameBuffer.frameBufferIds = IntBuffer.allocate(1));
                            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.frameBufferIds.get(0));
                            GLES20.glGenTextures(1, frameBuffer.textureIds = IntBuffer.allocate(1));
                            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameBuffer.textureIds.array()[0]);
                            IntBuffer.allocate(1);
                            // Passing null allocates the texture storage without uploading any
                            // pixels, so its contents stay undefined until the board renders into
                            // it.
                            GLES30.glTexImage2D(GLES30.GL_TEXTURE_2D, 0, GLES30.GL_RGB, frameBuffer.width, frameBuffer.height, 0,
                                    GLES30.GL_RGB, GLES30.GL_UNSIGNED_BYTE, null);
                            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MAG_FILTER, GLES30.GL_NEAREST);
                            GLES30.glTexParameteri(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_MIN_FILTER, GLES30.GL_NEAREST);
                            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_S, GLES30.GL_CLAMP_TO_EDGE);
                            GLES30.glTexParameterf(GLES30.GL_TEXTURE_2D, GLES30.GL_TEXTURE_WRAP_T, GLES30.GL_CLAMP_TO_EDGE);
                            // A depth render buffer is attached, so the board's content is
                            // depth-tested when it is drawn into this target.
                            GLES30.glGenRenderbuffers(1, frameBuffer.renderBufferIds = IntBuffer.allocate(1));
                            GLES30.glBindRenderbuffer(GLES30.GL_RENDERBUFFER, frameBuffer.renderBufferIds.array()[0]);
                            GLES30.glRenderbufferStorage(GLES30.GL_RENDERBUFFER, GLES30.GL_DEPTH_COMPONENT16, frameBuffer.width, frameBuffer.height);
                            GLES30.glFramebufferRenderbuffer(GLES30.GL_FRAMEBUFFER, GLES30.GL_DEPTH_ATTACHMENT, GLES30.GL_RENDERBUFFER,
                                    frameBuffer.renderBufferIds.array()[0]);
                            GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0, GLES30.GL_TEXTURE_2D, frameBuffer.textureIds.array()[0], 0);
                            (frameBuffer.drawBuffers = IntBuffer.allocate(1)).array()[0] = GLES30.GL_COLOR_ATTACHMENT0;
                            GLES30.glDrawBuffers(1, frameBuffer.drawBuffers);
                            // The switch only turns the status code into a readable name for the
                            // log. Unknown codes are logged as UNKNOWN_CODE.
                            int status = GLES30.glCheckFramebufferStatus(GLES30.GL_FRAMEBUFFER);
                            String statusName;
                            switch (status) {
                                case GLES30.GL_FRAMEBUFFER_BINDING:
                                    statusName = "GL_FRAMEBUFFER_BINDING";
                                    break;
                                case GLES30.GL_FRAMEBUFFER_COMPLETE:
                                    statusName = "GL_FRAMEBUFFER_COMPLETE";
                                    break;
                                case GLES30.GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT:
                                    statusName = "GL_FRAMEBUFFER_INCOMPLETE_ATTACHMENT";
                                    break;
                                case GLES30.GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT:
                                    statusName = "GL_FRAMEBUFFER_INCOMPLETE_MISSING_ATTACHMENT";
                                    break;
                                case GLES30.GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS:
                                    statusName = "GL_FRAMEBUFFER_INCOMPLETE_DIMENSIONS";
                                    break;
                                case GLES30.GL_FRAMEBUFFER_UNSUPPORTED:
                                    statusName = "GL_FRAMEBUFFER_UNSUPPORTED";
                                    break;
                                default:
                                    statusName = "UNKNOWN_CODE";
                                    break;
                            }
                            Log.d(FrameBuffer.TAG, "GL_FRAMEBUFFER return code = " + statusName + " (" + status + ")");
                            // Only a complete frame buffer leaves the board active, and the log
                            // line below reports this as OK or FAILED.
                            board.active = status == GLES30.GL_FRAMEBUFFER_COMPLETE;
                        }
                        Log.d(OptionsBoard.TAG, "textureRender init : " + (board.active ? "OK" : "FAILED"));
                        // The quad is rebuilt on every attempt from the current decor's scene
                        // piece. baseY is the piece's top, and the quad is moved so its own top
                        // sits there. For example, posY 2 and height 3 give a baseY of 5, and a
                        // quad height of 3 gives translateY 2.
                        board.board = new Quad(board.context, BoardGeometry.getScenePiece(scene.currentDecor), boardTexture);
                        float boardTop = board.baseY = BoardGeometry.getScenePiece(scene.currentDecor).posY + BoardGeometry.getScenePiece(scene.currentDecor).height;
                        Quad boardQuad = board.board;
                        boardQuad.translateY = boardTop - boardQuad.height;
                        // A shader id of -1 means the shader is unset. Both ids are needed, and if
                        // either is missing the board stays disabled and setup is tried again on
                        // the next call.
                        int vertexShader = board.vertexShaderId;
                        if (vertexShader != -1) {
                            int fragmentShader = board.fragmentShaderId;
                            if (fragmentShader != -1) {
                                boardQuad.mTextureHandle = boardTexture;
                                boardQuad.vertexShaderId = vertexShader;
                                boardQuad.fragmentShaderId = fragmentShader;
                                boardQuad.loadProgram();
                                ScenePiece boardModel = BoardGeometry.getScenePiece(scene.currentDecor);
                                (board.canvasHolder = new BitmapCanvas(board.context, true)).loadBackground(boardModel);
                                board.drawOptions();
                                board.textureStale = true;
                                board.enabled = true;
                            } else {
                                Log.e(OptionsBoard.TAG, "Board aborted : set shaders before to call !!");
                            }
                        } else {
                            Log.e(OptionsBoard.TAG, "Board aborted : set shaders before to call !!");
                        }
                    }
                }

                // The scoreboard is given the current score list and reinitialized with its
                // texture on every surface change, but only when the list is non-null.
                ScoreRenderer scoreRenderer = scene.scoreboard;
                if (scoreRenderer != null) {
                    ScoreList scores = scene.state.gameData.scoreList;
                    if (scores != null) {
                        scoreRenderer.setScoreList(scores);
                        scene.scoreboard.initBoard(gl, scene.textureLoader.loadTexture("scoreboardtexture", R.drawable.goldsquare), scene.currentDecor);
                    }
                }
                Log.d(GameScene.TAG, "end onSurfaceChanged...");
            }
        }
    }

    /**
     * Builds the whole scene graph on the GL thread in a fixed order, because later objects take
     * ids and objects made earlier. It runs again whenever the GL context is created anew, and
     * each run rebuilds these objects. The flag set at the end is what lets onDrawFrame run its
     * full path.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        Log.d(TAG, "LettrisRender::onSurfaceCreated...");
        new Texture(context, gl);

        Log.d(TAG, "Init GL scene...");

        (gameData.gameView = scene).setOptionsData(gameData.settings);
        GameScene gameView = gameData.gameView;
        CharGrid grid = gameView.boardState = gameData.grid;
        gameView.highScores = gameData.scoreList;
        gameView.boardState = grid;
        // The login request goes to GameOptions.apiUrl + "/login", and AuthCallback on gameData
        // receives the result.
        new LoginTask(gameData.getActivity(), "YOUR_API_KEY_ID", "YOUR_API_SECRET", new AuthCallback(gameData))
                .execute(new String[]{GameOptions.apiUrl + "/login"});
        // gameData.advanceLetter() runs here on each surface creation, after gameData has been
        // linked to the scene above.
        gameData.advanceLetter();
        Log.e(GameData.TAG, "GameData::initView end init all Ok ...");

        int voiceIndex = scene.state.gameData.settings.voiceIndex;
        // A single VoiceManager is shared through a static field. The voice index is applied only
        // when that manager is first created, and later surface creations reuse it unchanged.
        if (VoiceManager.instance == null) {
            Log.d(VoiceManager.TAG, "initiVocie index = " + voiceIndex);
            VoiceManager.instance = new VoiceManager(scene.context, true, voiceIndex);
        }
        scene.voiceManager = VoiceManager.instance;
        // The scene context is cast to Activity here, so the renderer must be built with an
        // Activity context, or this line throws a ClassCastException.
        scene.narrator = new TaoQuotes((Activity) scene.context, scene.voiceManager);

        // Each profiler.start below pairs with a stop, and finish and report at the end summarise
        // the timed sections.
        Profiler profiler = new Profiler();
        profiler.start("LettrisScene onSurfaceCreated");
        scene.gl = gl;
        // The GL version string is stored on the scene, and the extensions query result is not
        // kept.
        scene.glVersion = gl.glGetString(GL10.GL_VERSION);
        gl.glGetString(GL10.GL_EXTENSIONS);

        // looks for the first non-loopback IPv4 address; the result is not kept
        try {
            search:
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getHostAddress().indexOf(':') < 0) {
                        break search;
                    }
                }
            }
        } catch (Exception e) {
        }

        profiler.start("global init");
        // initScene runs before the letter dimensions are computed, and both run before the
        // loaders and decor that follow.
        scene.initScene();
        scene.computeLetterDim();
        new ArrayList<>();
        // This clear color is replaced by transparent black after the camera is set up, and that
        // later value is the one frames clear to.
        gl.glClearColor(0.8F, 0.4F, 0.8F, 1.0F);
        GLES20.glEnable(GLES20.GL_BLEND);
        scene.checkGlError(GameScene.TAG, "enable BLEND");
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        scene.checkGlError(GameScene.TAG, "enable GL_DEPTH_TEST");
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GL10.GL_NORMALIZE);
        gl.glShadeModel(GL10.GL_SMOOTH);
        // The dictionary that onDrawFrame uses to speak and show definitions is created here, with
        // the voice index from the settings.
        scene.dictionary = new DefinitionLoader(scene.context, scene, scene.state.gameData.settings.voiceIndex);
        scene.textureLoader = new TextureLoader(scene.context, gl);
        profiler.stop();

        profiler.start("Alphabet3DLoader");
        // The letter model loader, built with letterDepth, is passed to the text, grid, dropper,
        // score and bonus objects created below, so it must exist before them.
        scene.letterFactory = new ModelLoader(scene.context, scene.textureLoader, 1, GameOptions.letterDepth);
        profiler.stop();

        profiler.start("createDecor");
        // updateDecor is the same rebuild that onDrawFrame runs after deleting the old background
        // buffers when needsRefresh is set.
        scene.updateDecor();
        profiler.stop();

        profiler.start("camera and text stuff");
        TextureLoader textures = scene.textureLoader;
        // The atlas stored in the field named shader is loaded at size 48 and later feeds the
        // bonus buttons. titleFont feeds letterGlyphs, and messageFont, drawn onto the gold square
        // bitmap, feeds titleGlyphs.
        scene.titleFont = new FontAtlas(scene.context.getAssets());
        scene.shader = new FontAtlas(scene.context.getAssets());
        scene.messageFont = new FontAtlas(scene.context.getAssets());
        scene.letterScene = new CompositeNode(scene.context);
        scene.shader.load("Roboto-Regular.ttf", 48, 2, 2);
        scene.titleFont.loadOnBitmap(null, "Roboto-Regular.ttf", 36, 0, 0, 0);
        Resources resources = scene.context.getResources();
        // These options turn off density scaling and ask for ARGB_8888, so the decoded bitmap
        // keeps the resource's own pixel size with full alpha.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.goldsquare, options);
        scene.messageFont.loadOnBitmap(bitmap, "Roboto-Regular.ttf", 36, 0, 0, -1);
        // One background texture is shared by all the letter atlases created in this method.
        int letterBackground = textures.loadTexture("letterBackground", R.drawable.oakblue);
        scene.letterGlyphs = new LetterAtlas(scene.titleFont, letterBackground);
        scene.titleGlyphs = new LetterAtlas(scene.messageFont, letterBackground);

        Log.d(GameScene.TAG, "creating letter shaders");
        // These shaders must exist before showWordLetters and the labels below, which take their
        // ids.
        scene.pixelVertexShader = ShaderLoader.loadVertexShader("letterpixelVertexShader", R.raw.per_pixel_vertex_shader_multitexture);
        scene.pixelFragmentShader = ShaderLoader.loadFragmentShader("letterpixelFragmentShader", R.raw.per_pixel_fragment_shader_multitexture);
        ShaderLoader.loadVertexShader("letterpixelAnimVertexShader", R.raw.per_pixel_vertex_shader_multitexture_anim);
        ShaderLoader.loadFragmentShader("letterpixelAnimFragmentShader", R.raw.per_pixel_fragment_shader_multitexture_anim);
        scene.showWordLetters(scene.context.getString(R.string.l_game_title), scene.pixelVertexShader, scene.pixelFragmentShader);

        ShadedObject.ShaderType standard = ShadedObject.ShaderType.standard;

        (scene.textLabel = new LetterRenderer(scene.context, scene.letterGlyphs, scene.optionsData.fontName, 1,
                scene.optionsData.cellSize, scene.optionsData.soundIndex)).prepareLetter(gl);
        // Each label follows the same order: prepareLetter, then the pixel shaders, then the
        // standard shader type, and only then initPrograms, which links with the shaders already
        // set.
        scene.textLabel.letter.setFragmentShader(scene.pixelFragmentShader);
        scene.textLabel.letter.setVertexShader(scene.pixelVertexShader);
        scene.textLabel.letter.setShaderType(standard);
        scene.textLabel.letter.initPrograms(gl);

        (scene.goldLabel = new LetterRenderer(scene.context, scene.titleGlyphs, scene.optionsData.fontName, 1,
                scene.optionsData.cellSize, scene.optionsData.soundIndex)).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        // goldLabel is colored white before prepareLetter, while textLabel keeps its default
        // color.
        scene.goldLabel.prepareLetter(gl);
        scene.goldLabel.letter.setFragmentShader(scene.pixelFragmentShader);
        scene.goldLabel.letter.setVertexShader(scene.pixelVertexShader);
        scene.goldLabel.letter.setShaderType(standard);
        scene.goldLabel.letter.initPrograms(gl);

        // The text renderer's sprite is replaced with a new CharacterSprite for 'A' at scale 1,
        // which takes the renderer's color.
        TextRenderer textRenderer = new TextRenderer(scene.context, scene.letterGlyphs, scene.letterFactory, 1);
        scene.textLayout = textRenderer;
        textRenderer.gl = gl;
        if (textRenderer.sprite != null) {
            textRenderer.sprite = null;
        }
        BaseModelRenderer letterModel = textRenderer.modelLoader.createLetterDrawer('A', 1f);
        CharacterSprite letterNode = textRenderer.sprite = new CharacterSprite(textRenderer.context, letterModel, 'A',
                textRenderer.atlas, textRenderer.modelLoader, textRenderer.offsetX, textRenderer.offsetY, null);
        float[] color = textRenderer.color;
        letterNode.setCustomColor(color[0], color[1], color[2], color[3]);
        Log.d(textRenderer.className, "setting color for Letter : " + textRenderer.color[0] + ", " + textRenderer.color[1]
                + ", " + textRenderer.color[2] + ", " + textRenderer.color[3]);
        // The sprite's standard handles get the pixel shaders before initPrograms, so the program
        // is linked from them.
        scene.textLayout.sprite.getHandles(standard).fragmentShader = scene.pixelFragmentShader;
        scene.textLayout.sprite.getHandles(standard).vertexShader = scene.pixelVertexShader;
        scene.textLayout.sprite.initPrograms(gl);

        (scene.scoreFont = new FontAtlas(scene.context.getAssets())).loadOnBitmap(null, "Roboto-Regular.ttf", 36, 0, 0, -1);
        // The score text uses its own atlas loaded at size 36 and drawn onto a fresh bitmap, with
        // the shared letter background.
        LetterAtlas scoreStyle = scene.scoreGlyphs = new LetterAtlas(scene.scoreFont, letterBackground);
        (scene.scoreLabel = new LetterRenderer(scene.context, scoreStyle, scene.optionsData.fontName, 1,
                scene.optionsData.cellSize, scene.optionsData.soundIndex)).setColor(1.0F, 1.0F, 1.0F, 1.0F);
        scene.scoreLabel.prepareLetter(gl);
        scene.scoreLabel.letter.setFragmentShader(scene.pixelFragmentShader);
        scene.scoreLabel.letter.setVertexShader(scene.pixelVertexShader);
        scene.scoreLabel.letter.setShaderType(standard);
        scene.scoreLabel.letter.initPrograms(gl);

        // The camera starts 15 units above originY and 10 units in front of originZ on the z axis,
        // looking toward targetZ. setTarget then aims it at the target for the current dialog mode
        // and decor.
        CameraController camera = new CameraController(scene.context);
        scene.camera = camera;
        camera.translateX = 0.0F;
        camera.translateY = GameOptions.originY + 15.0F;
        camera.translateZ = GameOptions.originZ - 10.0F;
        camera.lookX = 0.0F;
        camera.lookY = 0.0F;
        camera.lookZ = GameOptions.targetZ;
        camera.setTarget(BoardGeometry.stateTarget(scene.dialogMode, scene.currentDecor));
        CameraController sceneCamera = scene.camera;
        // This transparent black clear color replaces the earlier one and is the color onDrawFrame
        // clears to.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glEnable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        sceneCamera.computeViewMatrix();
        // The shadow map is stored as shadowPass, and onDrawFrame binds its framebuffer texture
        // to unit 5.
        scene.shadowPass = new ShadowRenderer(scene.shaderLoader, scene.camera);
        scene.createTitleLetters();
        float letterDepth = GameOptions.letterDepth;
        // Every loaded letter model has its animation turned on with the configured letter depth.
        for (BaseModelRenderer model : scene.letterFactory.drawers.values()) {
            model.animate(true, letterDepth);
        }
        profiler.stop();

        profiler.start("light grid and ground");
        // Shaders are loaded and registered by name. Only the returned ids kept in locals are used
        // in this method.
        int basicVertexShader = ShaderLoader.loadVertexShader("pixelVertexShader", R.raw.per_pixel_vertex_shader);
        ShaderLoader.loadVertexShader("waterpixelVertexShader", R.raw.per_pixel_vertex_water_shader);
        ShaderLoader.loadFragmentShader("pixelFragmentShader", R.raw.per_pixel_fragment_shader);
        int noTextureFragmentShader = ShaderLoader.loadFragmentShader("noTexturepixelFragmentShader", R.raw.per_pixel_fragment_shader_no_texture);
        LightSettings light = new LightSettings();
        // The light setup depends only on whether the decor's ordinal is 0. That decor gets a
        // colored light with 0.1 ambient and a target offset from the board. The others get a
        // black light color with 0.05 ambient.
        if (scene.currentDecor.ordinal() == 0) {
            light.position = new float[]{-20.0F, 10.0F, -10.0F, 1.0F};
            light.color = new float[]{0.5F, 0.0F, 0.0F, 1.0F};
            light.ambient = 0.1F;
            light.shininess = 40.0F;
            light.target = new float[]{-GameOptions.boardX - 3.0F, GameOptions.boardY + 5.0F, GameOptions.boardZ + 5.0F};
        } else {
            light.position = new float[]{-20.0F, 10.0F, -10.0F, 1.0F};
            light.color = new float[]{0.0F, 0.0F, 0.0F, 1.0F};
            light.ambient = 0.05F;
            light.shininess = 40.0F;
            light.target = new float[]{-GameOptions.boardX, GameOptions.boardY, GameOptions.boardZ + 10.0F};
        }
        int sunTexture;
        // The sun texture is stored in the texture cache under "light", so later runs of this
        // method reuse that id instead of loading it again.
        if (textures.textureCache.containsKey("light")) {
            sunTexture = textures.textureCache.get("light").intValue();
        } else {
            sunTexture = AppUtils.loadTextureResource(textures.context, R.drawable.sun, new BitmapFactory.Options());
            textures.textureCache.put("light", sunTexture);
        }
        scene.sceneLights = new SceneLights(scene.context, sunTexture, scene.shaderLoader, light);
        SceneLights sceneLights = scene.sceneLights;
        sceneLights.gl = gl;
        sceneLights.shadowTexture = new Texture(scene.context, gl);
        // Both programs are linked from a named vertex shader and a named fragment shader, given
        // the attribute names they use.
        sceneLights.pointProgram = ShaderUtil.linkProgram(
                ShaderLoader.loadVertexShader("pointpixelVertexShader", R.raw.point_vertex_shader),
                ShaderLoader.loadFragmentShader("pointpixelFragmentShader", R.raw.point_fragment_shader),
                new String[]{"a_Position"});
        int ghostProgram = ShaderUtil.linkProgram(
                ShaderLoader.loadVertexShader("ghostVertexShader", R.raw.ghost_vertex_shader),
                ShaderLoader.loadFragmentShader("ghostFragmentShader", R.raw.ghost_fragment_shader),
                new String[]{"a_Position", "a_Normal"});
        // The ghost grid, drawn with the ghost program, is placed at the grid offsets and board
        // depth. It holds the same CharGrid that was copied from gameData earlier.
        LetterBoard ghostGrid = new LetterBoard(scene.context, scene.letterGlyphs, scene.letterFactory, GameOptions.letterWidth,
                GameOptions.letterHeight, scene.optionsData.gridSize, ghostProgram);
        scene.grid = ghostGrid;
        ghostGrid.translateX = GameOptions.gridOffsetX;
        ghostGrid.translateY = GameOptions.gridOffsetY;
        ghostGrid.translateZ = GameOptions.boardZ;
        ghostGrid.grid = scene.boardState;
        ghostGrid.letterBoard.setFragmentShader(scene.pixelFragmentShader);
        ghostGrid.letterBoard.setVertexShader(scene.pixelVertexShader);
        ghostGrid.setupGl(gl);
        // The dropper takes scene.grid, so it has to be built after the ghost grid. It also shares
        // the scene's fall distance and letter models.
        LetterDropper letterSet = new LetterDropper(scene, scene.context, scene.letterGlyphs, scene.grid,
                scene.optionsData, scene.letterFactory);
        scene.letterSet = letterSet;
        letterSet.fallDistance = scene.fallDistance;
        letterSet.letterFactory = scene.letterFactory;
        BitmapFactory.Options options1 = new BitmapFactory.Options();
        options1.inDither = true;
        options1.inScaled = false;
        options1.inPreferredConfig = Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeResource(scene.context.getResources(), R.drawable.beginning6_6, options1);
        // A gold square quad with texture handle 0 and the untextured fragment shader, placed at
        // (0, -2.7, -15) and scaled by 2.
        Quad plane = new Quad(scene.context, ScenePiece.goldSquare, 0);
        scene.plane = plane;
        plane.vertexShaderId = basicVertexShader;
        plane.fragmentShaderId = noTextureFragmentShader;
        plane.setTranslation(0.0F, -2.7F, -15.0F);
        scene.plane.setScale(2.0F, 2.0F, 2.0F);
        scene.plane.setRotation(0.0F, 0.0F, 0.0F);
        scene.plane.loadProgram();
        // The ground height field sits at the current decor's floor height, at the board's depth.
        float groundLevel = BoardGeometry.getFloorY(scene.currentDecor);
        scene.decorLayer = new HeightField(scene.context);
        scene.decorLayer.setTranslation(0.0F, groundLevel, GameOptions.boardZ);
        profiler.stop();

        profiler.start("shadow drawer");
        profiler.stop();

        profiler.start("water shader");
        // The water renderer's textures and waves are what the reflection pass in onDrawFrame
        // reads, using the decor's depth as the water level.
        scene.waterShader = new WaterShader(scene.shaderLoader);
        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inDither = true;
        options2.inScaled = false;
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;
        float waterLevel = BoardGeometry.decorDepth(scene.currentDecor);
        scene.waterRenderer = new WaterRenderer(scene.context, scene.waterShader, scene.textureLoader, options2,
                scene.projectionMatrix, 0.0F, 0.0F, waterLevel, 100.0F);
        profiler.stop();

        profiler.start("skybox ground optionmodule...");
        scene.skybox = new SkyboxRenderer(scene.context, scene.currentDecor);
        // The skybox uses the basic vertex shader with a fragment shader that skips lighting, and
        // samples the sky texture.
        int noLightFragmentShader = ShaderLoader.loadFragmentShader("noLightFragmentShader", R.raw.skybox_per_pixel_fragment_shader_no_light);
        RenderNode skybox = scene.skybox;
        skybox.vertexShaderId = basicVertexShader;
        skybox.fragmentShaderId = noLightFragmentShader;
        skybox.loadProgram();
        BitmapFactory.Options options3 = new BitmapFactory.Options();
        options3.inDither = true;
        options3.inScaled = false;
        options3.inPreferredConfig = Bitmap.Config.ARGB_8888;
        scene.skybox.mTextureHandle = scene.textureLoader.loadTextureWithOptions("skyBackground", R.drawable.skylight, options3);
        BitmapFactory.Options options4 = new BitmapFactory.Options();
        options4.inDither = true;
        options4.inScaled = false;
        options4.inPreferredConfig = Bitmap.Config.ARGB_8888;
        scene.decorLayer.mTextureHandle = scene.textureLoader.loadTextureWithOptions("groundBackground", R.drawable.ground256, options4);
        scene.checkGlError(GameScene.TAG, "set ground texture");
        // These ground shaders are also assigned to the options board and the scoreboard below.
        int groundVertexShader = ShaderLoader.loadVertexShader("groundVertexShader", R.raw.ground_vertex_shader);
        int groundFragmentShader = ShaderLoader.loadFragmentShader("groundFragmentShader", R.raw.ground_fragment_shader);
        RenderNode ground = scene.decorLayer;
        ground.vertexShaderId = groundVertexShader;
        ground.fragmentShaderId = groundFragmentShader;
        ground.loadProgram();
        int curveVertexShader = ShaderLoader.loadVertexShader("curveVertexShader", R.raw.point_vertex_shader);
        int curveFragmentShader = ShaderLoader.loadFragmentShader("curveFragmentShader", R.raw.curve_smoke_fragment_shader);
        // The falling and stuck trails share one pair of curve shaders and are both built with the
        // argument 30.
        TextureShaderLoader fallingTrail = scene.fallingTrail = new TextureShaderLoader(scene.context, 30);
        scene.stuckTrail = new TextureShaderLoader(scene.context, 30);
        fallingTrail.setTranslation(0.0F, 0.0F, 0.0F);
        RenderNode fallingCurve = scene.fallingTrail;
        fallingCurve.fragmentShaderId = curveFragmentShader;
        fallingCurve.vertexShaderId = curveVertexShader;
        scene.stuckTrail.setTranslation(0.0F, 0.0F, 0.0F);
        RenderNode stuckCurve = scene.stuckTrail;
        stuckCurve.fragmentShaderId = curveFragmentShader;
        stuckCurve.vertexShaderId = curveVertexShader;
        // Drop paths are computed only for letters that already exist, and before the trail
        // textures are created.
        if (scene.letterSet.falling != null) {
            scene.computeDropPath(scene.letterSet.falling);
        }
        if (scene.letterSet.stuckLetter != null) {
            scene.computeDropPath(scene.letterSet.stuckLetter);
        }
        // The trail textures are created after their shaders and drop paths are in place.
        scene.fallingTrail.createTexture(gl);
        scene.stuckTrail.createTexture(gl);
        (scene.optionsBoard = new OptionsBoard(scene.context, scene.optionsData, scene.screenHeight))
                .setTranslation(-3.0F, GameOptions.boardY + 6.5F, GameOptions.boardZ);
        // The options board is placed at x -3, 6.5 units above the board's y, at the board's
        // depth, and gets the ground shaders.
        RenderNode boardRenderer = scene.optionsBoard;
        boardRenderer.vertexShaderId = groundVertexShader;
        boardRenderer.fragmentShaderId = groundFragmentShader;
        scene.scoreboard = new ScoreRenderer(scene.context, scene.letterFactory, scene.highScores, scene.textLayout, scene.currentDecor);
        // The scoreboard position depends on the decor, with 1 passed for the decor whose ordinal
        // is 0 and 3 for the others. It starts hidden.
        float[] scorePosition = BoardGeometry.scoreBoardPosition(scene.currentDecor, scene.currentDecor.ordinal() != 0 ? 3 : 1);
        scene.scoreboard.setTranslation(scorePosition[0], scorePosition[1], scorePosition[2]);
        // The scoreboard stays hidden until something makes it visible, even though it is fully
        // set up here.
        scene.scoreboard.setVisible(false);
        ScoreRenderer scoreBoard = scene.scoreboard;
        scoreBoard.vertexShaderId = groundVertexShader;
        scoreBoard.fragmentShaderId = groundFragmentShader;
        // This DefinitionLoader from app.board is a different class from the dictionary above. It
        // draws with goldLabel at 0.3 scale near the HUD position.
        app.board.DefinitionLoader hudPanel = new app.board.DefinitionLoader(scene.context, scene.goldLabel);
        scene.wordPanel = hudPanel;
        hudPanel.letterSize = GameOptions.letterSize;
        hudPanel.letterDepth = GameOptions.letterDepth;
        hudPanel.scaleX = 0.3F;
        hudPanel.scaleY = 0.3F;
        hudPanel.posX = GameOptions.hudX - 2.0F;
        hudPanel.posY = GameOptions.hudY + 4.0F;
        hudPanel.posZ = -6.0F;
        // The bonus manager depends on the bonus buttons, the letter models and the dropper, so it
        // comes after all three.
        scene.keyboard = new ButtonRenderer(scene.context);
        scene.bonusButtons = new BonusButtonManager(scene.context, scene.shader);
        // scene.powerUps, which onDrawFrame uses for timed bonuses and definition bonuses, is
        // created here.
        scene.powerUps = new BonusManager(scene.bonusButtons, scene.letterFactory, scene.letterSet);
        int buttonsVertexShader = ShaderLoader.loadVertexShader("buttonsVertexShader", R.raw.buttons_vertex_shader);
        int buttonsFragmentShader = ShaderLoader.loadFragmentShader("buttonsFragmentShader", R.raw.buttons_fragment_shader);
        ButtonRenderer buttons = scene.keyboard;
        buttons.vertexShaderId = buttonsVertexShader;
        buttons.fragmentShaderId = buttonsFragmentShader;
        // The keyboard buttons and the bonus buttons each get the same three button textures, in
        // the same order.
        buttons.addButtonGroup(scene.textureLoader.loadTexture("buttonsset1", R.drawable.buttonsset1));
        scene.keyboard.addButtonGroup(scene.textureLoader.loadTexture("buttonsset2", R.drawable.buttonsset2));
        scene.keyboard.addButtonGroup(scene.textureLoader.loadTexture("buttonsset3", R.drawable.buttonsset3));
        BonusButtonManager bonusButtons = scene.bonusButtons;
        bonusButtons.vertexShaderId = buttonsVertexShader;
        bonusButtons.fragmentShaderId = buttonsFragmentShader;
        bonusButtons.addButtonGroup(scene.textureLoader.loadTexture("buttonsset1", R.drawable.buttonsset1));
        scene.bonusButtons.addButtonGroup(scene.textureLoader.loadTexture("buttonsset2", R.drawable.buttonsset2));
        scene.bonusButtons.addButtonGroup(scene.textureLoader.loadTexture("buttonsset3", R.drawable.buttonsset3));
        // The on-screen keyboard shares the buttons' vertex shader but has its own fragment shader
        // and its own key texture.
        int keyboardFragmentShader = ShaderLoader.loadFragmentShader("keyboardFragmentShader", R.raw.keyboard_fragment_shader);
        KeyboardView keyboardView = new KeyboardView(scene.context, GameOptions.keyboardLayout);
        scene.handmadekeyboard = keyboardView;
        keyboardView.vertexShaderId = buttonsVertexShader;
        keyboardView.fragmentShaderId = keyboardFragmentShader;
        keyboardView.addButtonGroup(scene.textureLoader.loadTexture("azerty", R.drawable.azerty4));
        // screenHeight / 2 uses integer division. If the size is not known yet, it is 0, and
        // onSurfaceChanged supplies the real size later.
        scene.keyboard.setTranslation(0.0F, scene.screenHeight / 2, 0.0F);
        // Resources are reloaded here only when the width is known and no buttons exist. Otherwise
        // the reload in onSurfaceChanged, which now finds a non-null keyboard, does it.
        if (scene.screenWidth != 0 && scene.keyboard.buttons.size() == 0) {
            scene.reloadGlResources();
        }
        scene.bonusButtons.setTranslation(0.0F, scene.screenHeight / 2, 0.0F);
        // The on-screen keyboard is placed at the top-left corner of a space whose origin is the
        // screen centre.
        scene.handmadekeyboard.setTranslation(-scene.screenWidth / 2, scene.screenHeight / 2, 0.0F);
        profiler.stop();
        profiler.finish("LettrisScene onSurfaceCreated");
        // The profiler report covers every section timed in this method. It runs just before the
        // scene is marked initialized.
        profiler.report();
        // Setting initialized here switches onDrawFrame from HUD-only drawing to the full pipeline, so
        // this must stay after every object it draws has been built.
        scene.initialized = true;
    }
}
