/*
 * Lays out touch buttons for each display mode, draws them as coloured, textured quads, and maps
 * screen touches back to the action of the button hit. layoutButtons picks a button set by the
 * mode's ordinal, then buildButtonData turns the buttons into per-group vertex, colour and
 * texture-coordinate arrays, and loadBuffers copies these into direct buffers. This init runs at
 * once when an EGL context is current; otherwise pendingInit defers it to the next draw. draw
 * renders each non-empty ButtonGroup with its own texture through the inherited program and
 * buffers. hitTest converts pixel coordinates into the orthographic space that setScreenSize
 * builds and returns the first button containing the point. Groups must be added with
 * addButtonGroup before layout, because a button joins a group by list position.
 */
package app.game2;

import android.content.Context;
import android.graphics.Color;
import android.opengl.Matrix;
import android.util.Log;

import app.gl2.ShaderUtil;
import app.model.RenderNode;
import app.render.control.ActionMap;
import app.state.DisplayMode;

import util.base.core.helpers.BufferUtil;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import static android.opengl.GLES30.*;

/**
 * Renders the on-screen buttons of the current display mode.
 * Buttons take their images from a texture atlas and are drawn per button group.
 */
@SuppressWarnings("ALL")
public class ButtonRenderer extends RenderNode {

    /**
     * Set true by initBuffers and initGlBuffers once loadBuffers has filled the group buffers, and
     * set false by releaseBuffers; draw renders nothing while it is false unless an init is
     * pending.
     */
    public boolean buffersReady = false;
    public final String logTag = this.getClass().getName();
    /**
     * True until the first layoutButtons call that reaches a handled mode; while true, layout
     * takes the path that also links the shader program, so layout links the program only on its
     * first run.
     */
    public boolean needsInit = true;
    public int screenWidth, screenHeight;
    public float[] projectionMatrix= new float[16];
    public float[] viewMatrix= new float[16];
    /**
     * Grid of the texture atlas used by buildButtonData: with 4 by 4, each cell spans 0.25 of the
     * texture in u and v, and texIndex counts cells row by row.
     */
    public int columns = 4;
    public int rows = 4;
    /**
     * Set by layoutButtons when no EGL context is current, so the GL-side init cannot run yet;
     * draw performs initGlBuffers and clears it.
     */
    public boolean pendingInit = false;
    /**
     * Set by registerButton and cleared by buildButtonData; when it is set at draw time, draw
     * rebuilds the layout for the stored mode and size before rendering.
     */
    public boolean dirty = false;
    /**
     * Last mode passed to layoutButtons, reused by draw when it rebuilds a dirty layout.
     */
    public DisplayMode mode = DisplayMode.dmMenu;
    /**
     * Order matters: the group at list index i draws the buttons whose groupId is i + 1.
     */
    public List<ButtonGroup> buttonGroups = new ArrayList<>();

    public boolean debugLog = true;
    /**
     * Every button of the current layout, in registration order; hitTest checks them in this
     * order, and releaseBuffers empties the list before layoutButtons adds a new mode's set.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public List<Button> buttons = new ArrayList<>();

    public ButtonRenderer(Context ctx)
    {
        super(ctx);
    }

    /**
     * The shorter screen side spans -1..1 and the longer side spans ±ratio or ±1/ratio, so button
     * coordinates keep their proportions in either orientation. For 1080x1920 portrait, ratio is
     * 0.5625, so y runs from about -1.778 to 1.778 while x stays -1..1. hitTest uses the stored
     * width and height to convert touches.
     */
    public void setScreenSize(int screenWidth, int screenHeight) {
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        float ratio = (float) screenWidth / screenHeight;

        if (screenWidth>screenHeight)
            Matrix.orthoM(projectionMatrix, 0, -ratio, ratio, -1, 1, 1.0f, 10.0f);
        else
            Matrix.orthoM(projectionMatrix, 0, -1, 1, -1/ratio, 1/ratio, 1.0f, 10.0f);

        // The view matrix stays identity, so in draw only the model matrix and this projection
        // place the buttons.
        Matrix.setIdentityM(viewMatrix,0);
    }

    /**
     * Converts a touch in pixels (origin top-left, y down) into the coordinates of the projection
     * from setScreenSize, then tests each button rectangle with strict inequalities, so a point
     * exactly on an edge hits nothing. Returns NOP when no size is stored yet, when nothing is
     * hit, or when any exception occurs.
     */
    public ActionMap hitTest(float x, float y) {
        ActionMap result = new ActionMap(ActionMap.Action.NOP);

        // Runs before setScreenSize has stored a size; without it, the ratio below would divide by
        // zero.
        if ((screenWidth==0) || (screenHeight==0))
            return result;

        try {

            float ratio = (float) screenWidth / screenHeight;

            for (Button button : buttons) {
                if (debugLog) {
                    Log.d(logTag, "touchDown x=" + x + " y=" + y);
                    Log.d(logTag, "screen w=" + screenWidth + " h=" + screenHeight);
                    Log.d(logTag, "button right=" + button.right + " left=" + button.left);
                    Log.d(logTag, "button top=" + button.top + " bottom=" + button.bottom);
                    Log.d(logTag, "ratio =" + ratio + " 1/ratio=" + 1 / ratio);
                }

                float gl_x, gl_y;

            if (screenWidth > screenHeight) {
                // Landscape maps x 0..width to -ratio..ratio, the ortho box of setScreenSize.
                gl_x = ratio + 2 * ratio * ((x / screenWidth) - 1);
                // Screen y grows downward, so it is flipped: y=0 gives 1 and y=height gives -1.
                gl_y = -1 + 2 * (1 - (y / screenHeight));
            }
            else
            {
                // In portrait, x 0..width maps to -1..1, and y maps from 1/ratio at the top to
                // -1/ratio at the bottom. Example: on 1080x1920, a tap at (540, 1200) gives gl_x 0
                // and gl_y about 1.778 - 2.222 = -0.444. That point lies inside the OPTONS button
                // of the menu layout (top -0.24, bottom -0.64, x -0.4..0.4).
                gl_x = 1 + 2 * ((x / screenWidth) - 1);
                float invRatio = 1 / ratio;
                gl_y = (invRatio - y / screenHeight / ratio) * 2 - invRatio;
            }

            if (debugLog) {
                Log.d(logTag, "transformed x=" + gl_x + " y=" + gl_y);
            }

                // A button can only be hit when its top is greater than its bottom, which matches
                // the y-up coordinates used by every layout.
                if ((gl_x > button.left) && (gl_x < button.right) && (gl_y < button.top) && (gl_y > button.bottom)) {
                    if (debugLog) {
                        Log.d(logTag, "button pressed : " + button.action);
                    }
                    // The first matching button in list order wins, so where buttons overlap, the
                    // one registered earlier takes the touch.
                    result.action = button.action;
                    return result;
                }
            }

        } catch (Exception e) {
            Log.e(logTag, "onPressUp EXCEPTION : " + e.getLocalizedMessage());
            return new ActionMap(ActionMap.Action.NOP);
        }
        //return a non-listed action in the view that does nothing in the view
        return new ActionMap((ActionMap.Action.NOP));
    }

    /**
     * Adds a button and marks the button data for rebuilding.
     */
    public void registerButton(Button button) {
        // The button keeps whatever groupId it carries; dirty makes the next draw rebuild.
        Log.d(logTag,"adding button :  " + button.action.name() + " texindex :" + button.texIndex + " color : " + button.color);
        dirty = true;
        buttons.add(button);
    }

    /**
     * registers a button of the first button group for the given action
     *
     * @param texIndex index of the button image in the texture atlas
     * @param span width of the button image in atlas cells
     * @param color button color
     * @param top top y coordinate for the button
     * @param left left x coordinate for the button
     * @param right right x coordinate for the button
     * @param bottom bottom y coordinate for the button
     */
    public boolean addSingleButton(ActionMap.Action action, int texIndex, int span, int color, float top, float left, float right, float bottom) {

        // groupId 1 puts the button in the first group added with addButtonGroup. Unlike
        // registerButton, this does not set dirty; the button reaches the vertex data when
        // buildButtonData next runs, as layoutButtons arranges after adding its buttons. Always
        // returns true.
        Button newButton = createButton(action, texIndex, span, color, top, left, right, bottom,1);
        buttons.add(newButton);

        Log.d(logTag,"button registered for action :  " + action);
        return true;
    }

    public boolean addDoubleButton(ActionMap.Action action, int texIndex, int span, int color, float top, float left, float right, float bottom) {

        // Same as addSingleButton but with groupId 2, the second group added; span still comes
        // from the argument, so the word-length buttons pass span 1 here.
        Button newButton = createButton(action, texIndex, span, color, top, left, right, bottom,2);
        buttons.add(newButton);

        Log.d(logTag,"button registered for action :  " + action);
        return true;
    }

    public void addButtonGroup(int textureId) {
        // The order of these calls decides which buttons each group draws: the n-th group added
        // takes buttons with groupId n. The textureId passed here is the texture name bound in
        // draw.
        ButtonGroup group = new ButtonGroup(textureId);
        buttonGroups.add(group);
    }

    /**
     * One rectangular button in layout coordinates, with an atlas cell index and a span for its
     * image, plus a packed ARGB colour.
     */
    public class Button {
        public ActionMap.Action action;
        public int color, span, texIndex;
        public float top, left, right, bottom;
        public float[] colorRgba ;
        /**
         * Fixed at construction; it selects the ButtonGroup at list index groupId - 1, whose
         * texture and buffers draw this button. A button whose groupId matches no group is never
         * drawn but is still hit-tested.
         */
        public final int groupId;

        public Button(ActionMap.Action action, int texIndex, int span, int color, float top, float left, float right, float bottom, int groupId) {
            this.action = action;
            this.color = color;
            this.top = top;
            this.left = left;
            this.right = right;
            this.bottom = bottom;
            this.texIndex = texIndex;
            this.span = span;

            this.groupId = groupId;

            this.colorRgba = new float[4];
            // Alpha comes first: colorRgba is a, r, g, b, the layout buildButtonData writes.
            this.colorRgba[0] = (Color.alpha(color) / 255f);
            this.colorRgba[1] = (Color.red(this.color) / 255f);
            this.colorRgba[2] = (Color.green(this.color) / 255f);
            this.colorRgba[3] = (Color.blue(this.color) / 255f);
        }

        @Override
        public Button clone() {
            // Builds a new Button from the same values, so colorRgba is recomputed from color
            // rather than shared.
            return new Button(action, texIndex, span, color, top, left, right, bottom, groupId);
        }
    }

    /**
     * Copies each group's positions, colors and texCoords into new direct buffers of 4 bytes per
     * float and rewinds them to position 0, so GL reads from the start. Groups whose positions are
     * still null, because buildButtonData never filled them, are skipped. Of the parameters, only
     * colorValues is read.
     */
    public @Override
    void loadBuffers(float[] normals, float[] texCoords, float[] colorValues, float[] vertices) {

        for (ButtonGroup group : buttonGroups) {
            float[] positions = group.positions;
            if (positions != null) {
                // Initialize vertex byte buffer for shape coordinates.
                group.positionBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(positions.length * 4));
                group.positionBuffer.put(group.positions).position(0);
                group.colorBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(group.colors.length * 4));
                group.colorBuffer.put(group.colors).position(0);

                // normalBuffer is a single inherited field, so each group in turn replaces it with
                // a buffer built from the same colorValues array.
                this.normalBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(colorValues.length * 4));
                this.normalBuffer.put(colorValues).position(0);

                group.texCoordBuffer = BufferUtil.asFloatBuffer(ByteBuffer.allocateDirect(group.texCoords.length * 4));
                group.texCoordBuffer.put(group.texCoords).position(0);
            }
        }
    }

    /**
     * Releases any previous buttons and buffers, then adds the set chosen by the ordinal of
     * displayMode. It then builds vertex data and buffers for that set and stores the size for hit
     * testing. An unhandled ordinal returns after the old buttons are released, leaving nothing to
     * draw and needsInit unchanged.
     */
    public void layoutButtons(GL10 gl, DisplayMode displayMode, int width, int height)
    {

        mode = displayMode;
        Log.d(logTag, "add buttons in surface Created... screen width= " + width + " height = " + height);

        int buttonLength = 2;

        float ratio;

        if (buttons.size() > 0) {
            // releaseBuffers also clears the list, so buttons from the previous mode never mix
            // with the new set and hitTest cannot match them.
            releaseBuffers();
        }

        Log.d(logTag, "clean buttons...");
        switch (displayMode.ordinal()) {
            case 0:
            case 5:
                // Menu buttons are stacked 0.4 high with 0.04 gaps, all spanning x -0.4..0.4.
                // START and OPTONS go to the first group, and SCORES and EXIT to the second.
                addSingleButton(ActionMap.Action.START, 12, buttonLength, Color.RED, 0.2f, -0.4f, 0.4f, -0.2f);
                addSingleButton(ActionMap.Action.OPTONS, 8, buttonLength, Color.RED, -0.24000002f, -0.4f, 0.4f, -0.64000005f);

                addDoubleButton(ActionMap.Action.SCORES, 0, 2, Color.RED, -0.68000007f, -0.4f, 0.4f, -1.08f);

                addDoubleButton(ActionMap.Action.EXIT, 2, 2, Color.BLACK, -1.1200001f, -0.4f, 0.4f, -1.5200001f);


                Log.d(logTag, "added two start and options buttons ...");

                // The GL init needs a current EGL context; when there is none, the work is
                // deferred through pendingInit to the next draw.
                if (needsInit) {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    EGLContext currentContext =egl.eglGetCurrentContext();
                    if (!currentContext.equals(egl.EGL_NO_CONTEXT)) {
                        initGlBuffers(gl);
                    }
                    else
                        pendingInit = true;
                }
                else
                {
                    //re-init buttons and bind the re-init positions and color data
                    initBuffers();
                    Log.d(logTag, "reInit buttonMg END ...");
                }

                // The size is stored only after the buttons are built, so hitTest uses the new
                // size from here on.
                setScreenSize(width,height);
                Log.d(logTag, "end (re)init buttons buttons ...");
                break;
            case 1:
                // ratio and the orientation come from the new size; setScreenSize stores that size
                // only at the end of this case.
                ratio = (float) width / height;
                // Example: with ratio 0.5625, the bottom of the visible area is about -1.778, so
                // the portrait row below spans y -1.378 to -1.678, ending 0.1 above the screen
                // bottom. In landscape the row spans -0.7 to -1.0.
                float gl_word_upper_y;
                if (width>height)
                    gl_word_upper_y = -0.7f ;
                else
                   gl_word_upper_y = -1 / ratio + 0.3f + 0.1f;

                // LEFT, RIGHT and SPEED share one row 0.3 high. SPEED (-0.35..0.35) overlaps LEFT
                // (up to -0.3) and RIGHT (from 0.2); LEFT and RIGHT were registered first, so they
                // take touches in those overlaps.
                addSingleButton(ActionMap.Action.LEFT, 0, 1, Color.RED, gl_word_upper_y, -1.0f, -0.3f, gl_word_upper_y - 0.3f);
                addSingleButton(ActionMap.Action.RIGHT, 1, 1, Color.GREEN, gl_word_upper_y, 0.2f, 0.9f, gl_word_upper_y - 0.3f);
                addSingleButton(ActionMap.Action.SPEED, 2, 1, Color.GREEN, gl_word_upper_y, -0.35f, 0.35f, gl_word_upper_y - 0.3f);
                Log.d(logTag, "added game buttons ...");


                if (GameOptions.wordLengthButtons) {
                        if (width>height)
                            gl_word_upper_y = -0.3f;
                       else
                            gl_word_upper_y = -1 / ratio + 0.7f ;

                        // With ratio 0.5625, the word row spans y -1.078 to -1.378, directly on
                        // top of the game row. Six adjacent buttons, each about 0.33 wide, cover x
                        // -1.0 to 0.98; they use one-cell images at odd atlas indices 5 to 15.
                        addDoubleButton(ActionMap.Action.NEXTWORD3, 5, 1, Color.RED, gl_word_upper_y, -1.0f, -0.66999996f, gl_word_upper_y - 0.3f);
                        addDoubleButton(ActionMap.Action.NEXTWORD4, 7, 1, Color.RED, gl_word_upper_y, -0.66999996f, -0.33999994f, gl_word_upper_y - 0.3f);
                        addDoubleButton(ActionMap.Action.NEXTWORD5, 9, 1, Color.RED, gl_word_upper_y, -0.33999994f, -0.009999931f, gl_word_upper_y - 0.3f);
                        addDoubleButton(ActionMap.Action.NEXTWORD6, 11, 1, Color.RED, gl_word_upper_y, -0.009999931f, 0.32000008f, gl_word_upper_y - 0.3f);
                        addDoubleButton(ActionMap.Action.NEXTWORD7, 13, 1, Color.RED, gl_word_upper_y, 0.32000008f, 0.6500001f, gl_word_upper_y - 0.3f);
                        addDoubleButton(ActionMap.Action.NEXTWORD8, 15, 1, Color.RED, gl_word_upper_y, 0.6500001f, 0.98000014f, gl_word_upper_y - 0.3f);
                    Log.d(logTag, "added word length buttons ...");
                }

                // The menu box is 0.2 high, from x 0.6 to 1.0, with its top at
                // GameOptions.aspectRatio. Its image spans two cells from index 14, which is atlas
                // row 3, columns 2 and 3.
                addSingleButton(ActionMap.Action.MENU, 14, 2, Color.RED, GameOptions.aspectRatio, 0.6f, 1.0f, GameOptions.aspectRatio - 0.2f);
                Log.d(logTag, "added return to menu button ...");

                // Same deferral as in the menu case when no EGL context is current.
                if (needsInit) {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    EGLContext currentContext =egl.eglGetCurrentContext();
                    if (!currentContext.equals(egl.EGL_NO_CONTEXT)) {
                        initGlBuffers(gl);
                    }
                    else
                        pendingInit = true;

                }
                else
                    initBuffers();

                Log.d(logTag, "reInit buttonMg END ...");

                //set screendimensions for touch-event processing
                setScreenSize(width,height);
                Log.d(logTag, "end (re)init buttons buttons ...");

                break;
            case 2:
            case 3:
            case 7:
                // These modes show only the menu button.
                addSingleButton(ActionMap.Action.MENU, 14, 2, Color.RED, GameOptions.aspectRatio, 0.6f, 1.0f, GameOptions.aspectRatio - 0.2f);
                Log.d(logTag, "added return to menu button ...");

                if (needsInit) {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    EGLContext currentContext =egl.eglGetCurrentContext();
                    if (!currentContext.equals(egl.EGL_NO_CONTEXT)) {
                        initGlBuffers(gl);
                    }
                    else
                        pendingInit = true;

                }
                else
                    initBuffers();

                Log.d(logTag, "reInit buttonMg END ...");
                setScreenSize(width,height);
                Log.d(logTag, "end (re)init buttons buttons ...");
                break;
            case 6:
                // No break here: mode 6 adds SPEED and then every button of case 4.
                addSingleButton(ActionMap.Action.SPEED, 2, 1, Color.GREEN, 0.2f, -0.35f, 0.35f, -0.10000001f);
                // falls through
            case 4:
                // The restart/menu row is 0.3 high, sitting 0.3 to 0.6 above
                // -GameOptions.aspectRatio. The CHANGE_NAME button below starts where that row
                // ends and is 0.6 tall.
                float restartTop = -GameOptions.aspectRatio + 0.6f;
                float restartBottom = restartTop - 0.3f;
                addSingleButton(ActionMap.Action.RESTART, 6, 2, Color.RED, restartTop, -0.8f, -0.19999999f, restartBottom);
                addSingleButton(ActionMap.Action.MENU, 14, 2, Color.RED, restartTop, 0.2f, 0.8f, restartBottom);
                Log.d(logTag, "added restart and menu button ...");

                float changeNameTop = -GameOptions.aspectRatio + 0.3f;
                // Created with groupId 3, the third group added, which neither add method
                // produces; it is appended directly, so dirty is not set.
                buttons.add(createButton(ActionMap.Action.CHANGE_NAME, 8, 2, Color.RED, changeNameTop, -0.5f, 0.40000004f, changeNameTop - 0.6f, 3));
                Log.d(logTag, "button registered for action :  " + ActionMap.Action.CHANGE_NAME);
                Log.d(logTag, "added changename button ...");

                // LETTER_UP and LETTER_DOWN are 0.6 high each at x -0.2..0.2 and meet at y -0.9.
                addSingleButton(ActionMap.Action.LETTER_UP, 5, 1, Color.RED, -0.3f, -0.2f, 0.2f, -0.90000004f);
                addSingleButton(ActionMap.Action.LETTER_DOWN, 4, 1, Color.RED, -0.90000004f, -0.2f, 0.2f, -1.5f);
                Log.d(logTag, "added two options buttons ...");

                // LEFT and RIGHT overlap the letter buttons at x -0.2..-0.1 and 0.1..0.2 for y
                // -0.7..-1.1. The letter buttons were registered earlier, so they take touches
                // there.
                addSingleButton(ActionMap.Action.LEFT, 0, 1, Color.RED, -0.7f, -0.7f, -0.099999964f, -1.1f);
                addSingleButton(ActionMap.Action.RIGHT, 1, 1, Color.GREEN, -0.7f, 0.1f, 0.70000005f, -1.1f);

                if (needsInit) {
                    EGL10 egl = (EGL10) EGLContext.getEGL();
                    EGLContext currentContext =egl.eglGetCurrentContext();
                    if (!currentContext.equals(egl.EGL_NO_CONTEXT)) {
                        initGlBuffers(gl);
                    }
                    else
                        pendingInit = true;

                }
                else
                {
                    //re-init buttons and bind the re-init positions and color data
                    initBuffers();
                }


                Log.d(logTag, "reInit buttonMg END ...");
                setScreenSize(width,height);
                Log.d(logTag, "end (re)init buttons buttons ...");
                break;
            default:
                return;
        }
        // Reached only by handled modes. Even when the init was deferred, later layouts use
        // initBuffers, and the pending initGlBuffers in draw links the program.
        needsInit = false;

    }

    /**
     * Single factory used by every layout path; groupId picks the ButtonGroup as described on
     * buttonGroups.
     */
    public Button createButton(ActionMap.Action action, int texIndex, int span, int color, float top, float left, float right, float bottom, int groupId) {
        return new Button(action, texIndex, span, color, top, left, right, bottom, groupId);
    }

    /**
     * Marks buffers not ready and cuts each group's buffers to limit 0 through the inherited
     * fields that alias them. It then drops those field references, passes the four inherited
     * buffer ids to glDeleteBuffers, and finally empties the button list. The arrays and buffer
     * references held on each ButtonGroup stay until buildButtonData and loadBuffers replace them.
     */
    public void releaseBuffers() {

        buffersReady = false;
        for (ButtonGroup group : buttonGroups) {
            vertexBuffer = group.positionBuffer;
            texCoordBuffer =  group.texCoordBuffer;
            colorBuffer = group.colorBuffer;

            if (vertexBuffer != null) {
                vertexBuffer.limit(0);
            }
            vertexBuffer = null;

            if (colorBuffer != null) {
                colorBuffer.limit( 0 );
            }
            colorBuffer = null;

            if (normalBuffer != null) {
                normalBuffer.limit( 0 );
            }
            normalBuffer = null;

            if (texCoordBuffer != null) {
                texCoordBuffer.limit(0);
            }
            texCoordBuffer = null;


            int[] vbos = {vertexBufferId, normalBufferId, texCoordBufferId, colorBufferId};
            glDeleteBuffers(4, vbos, 0);
        }
        buttons.clear();
    }

    /**
     * Rebuilds the group arrays from the current buttons and reloads the direct buffers without
     * linking the shader program; layoutButtons uses it after the first layout.
     */
    public void initBuffers() {
        // 6 vertices (two triangles) per button
        vertexCount = buttons.size() * 6;
        buildButtonData();
        Log.d(logTag,"initBuffers");

        loadBuffers(normals, texCoords, colorValues, positions);
        buffersReady = true;
        Log.d(logTag, "initBuffers END");
    }

    /**
     * Same steps as initBuffers plus loadProgram, so it must run with a current GL context; the gl
     * argument is not read.
     */
    public void initGlBuffers(GL10 gl) {

        // 6 vertices (two triangles) per button
        vertexCount = buttons.size() * 6;
        buildButtonData();
        Log.d(logTag,"initBuffers");
        loadBuffers(normals, texCoords, colorValues, positions);
        buffersReady = true;
        Log.d(logTag, "initBuffers END");
        loadProgram();
    }

    /**
     * Rebuilds first if dirty. Then, for each non-empty group, it points the inherited texture,
     * buffers and vertex count at that group and looks up the shader locations. It binds texture
     * unit 0, binds the attributes and uploads MV and MVP before drawPrimitives. Blending with
     * source alpha makes the alpha written into the colours control transparency.
     */
    public void draw(GL10 gl)
    {

        if (dirty)
        {
            //rebuild the button data and the layout after buttons were added
            buildButtonData();
            // layoutButtons clears the list and re-adds the stored mode's button set at the stored
            // size.
            layoutButtons(gl, mode, screenWidth, screenHeight);
            dirty = false;
        }

        // buffersReady is false between releaseBuffers and the next init, so released buffers are
        // not drawn; an init deferred by pendingInit runs here.
        if (buffersReady || pendingInit) {
            gl.glBlendFunc(GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA);

            gl.glEnable(GL_BLEND);
            //build the floatbuffers

            if (pendingInit) {
                initGlBuffers(gl);
                // Cleared after the init, so the deferred GL work runs once.
                pendingInit = false;
            }

            for (ButtonGroup group : buttonGroups) {
                if (group.empty)
                    continue;

                // The group's textureId is used directly as the GL texture name. A value of -1
                // draws the group without binding a texture.
                mTextureHandle = group.textureId;

                normals = group.positions;
                // only this group's buttons are in its buffers
                vertexCount = group.positions.length / 3;
                vertexBuffer = group.positionBuffer;
                // buildButtonData stores each vertex's a, r, g, b color in group.colors.
                colorBuffer = group.colorBuffer;
                positions = group.texCoords;
                texCoordBuffer = group.texCoordBuffer;

                applyTransform();

                // Add program to OpenGL environment
                glUseProgram(mProgramHandle);
                // Locations are looked up by name, on every group draw, in the program linked by
                // loadProgram.
                mvpMatrixUniform = glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
                mvMatrixUniform = glGetUniformLocation(mProgramHandle, "u_MVMatrix");

                //texture relative
                textureUniform = glGetUniformLocation(mProgramHandle, "u_Texture");

                // Prepare the button coordinate data
                positionAttrib = glGetAttribLocation(mProgramHandle, "a_Position");


                texCoordAttrib = glGetAttribLocation(mProgramHandle, "a_TexCoordinate");
                colorAttrib = glGetAttribLocation(mProgramHandle, "a_Color");
                normalAttrib = glGetAttribLocation(mProgramHandle, "a_Normal");

                // Unit 0 is selected even for untextured groups; the sampler uniform is set to
                // unit 0 only when a texture is bound.
                glActiveTexture(GL_TEXTURE0);

                if (mTextureHandle != -1) {

                    // Bind the texture to this unit.
                    glBindTexture(GL_TEXTURE_2D, mTextureHandle);

                    // Tell the texture uniform sampler to use this texture in the shader by binding to texture unit 0.
                    glUniform1i(textureUniform, 0);
                }


                // Tell the renderer to use the vars from the buffers or from the client arrays
                if (useBuffers) {
                    // useBuffers is inherited; either path reads the buffers assigned just above.
                    bindAttributes();
                } else {
                    bindClientArrays();
                }

                //get a model view matrix (object space -> view space)
                Matrix.multiplyMM(mvMatrixResult, 0, viewMatrix, 0, modelMatrix, 0);
                glUniformMatrix4fv(mvMatrixUniform, 1, false, mvMatrixResult, 0);

                //get a modelviewprojectionmatrix (object space -> view space -> homogenous space)
                Matrix.multiplyMM(mvpMatrixResult, 0, projectionMatrix, 0, mvMatrixResult, 0);
                glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrixResult, 0);


                drawPrimitives();

                if (mTextureHandle != -1)
                    glDisable(GL_TEXTURE_2D);
            }
        }
    }

    /**
     * Links the inherited vertex and fragment shader ids with these four attribute names, the same
     * names draw queries with glGetAttribLocation.
     */
    @Override
    public void loadProgram() {
        mProgramHandle = ShaderUtil.linkProgram(
                vertexShaderId,
                fragmentShaderId,
                new String[] { "a_Position", "a_Color", "a_Normal", "a_TexCoordinate"});
    }

    /**
     * For each group, collects the buttons carrying its id, marks the group empty if there are
     * none, and fills three per-group arrays. These are positions (18 floats per button), colors
     * (24) and texCoords (12), plus the shared colorValues (18). Every array lists the six
     * vertices of a button in the same order, so entries match vertex for vertex.
     */
    public void buildButtonData() {

        Log.d(logTag, "initButtonsData data");
        int texInc = 0;

        //mark as no longer dirty
        dirty = false;

        for (ButtonGroup group : buttonGroups) {

            //loop over buttongroups and find the buttons
            int groupId = buttonGroups.indexOf(group);
            // Group membership comes from list position, not ButtonGroup.textureId. The first group
            // added collects buttons with groupId 1 (addSingleButton), the second groupId 2
            // (addDoubleButton) and the third groupId 3 (CHANGE_NAME).
            groupId++;

            //first, extract the buttons with the given groupid
            List<Button> groupFilter = new ArrayList<Button>();
            for (Button b : buttons) {

                if (b.groupId == groupId)
                    groupFilter.add(b);
            }

            if (groupFilter.size() == 0) {
                Log.d(logTag, "initButtonsData empty set");
                // An empty group keeps its old arrays and buffers, but draw skips it because of
                // this flag.
                group.empty = true;
                continue;
            }
            else
                group.empty = false;

            // z coordinate of the buttons
            float document_z = -GameOptions.aspectRatio;

            // Initialize vertex byte buffer for shape coordinates.
            group.positions = new float[groupFilter.size() * 6 * 3];

            float[] positions = group.positions;
            int index = 0;
            Log.d(logTag, "initButtonsData adding positiondata for " + groupFilter.size() + " buttons");
            // Vertex order is (left, top), (left, bottom), (right, top), then (left, bottom),
            // (right, bottom), (right, top). The texCoords below follow the same corners, so each
            // image corner lands on the matching button corner.
            for (Button button : groupFilter) {
                //create the button coordinates

                //the first triangle
                positions[index++] = button.left;
                positions[index++] = button.top;
                positions[index++] = document_z;

                positions[index++] = button.left;
                positions[index++] = button.bottom;
                positions[index++] = document_z;

                positions[index++] = button.right;
                positions[index++] = button.top;
                positions[index++] = document_z;

                //second triangle
                positions[index++] = button.left;
                positions[index++] = button.bottom;
                positions[index++] = document_z;

                positions[index++] = button.right;
                positions[index++] = button.bottom;
                positions[index++] = document_z;

                positions[index++] = button.right;
                positions[index++] = button.top;
                positions[index++] = document_z;
            }

            group.colors = new float[groupFilter.size() * 6 * 4];
            //4 components (a, r, g, b) for color

            //3 vertices per triangle x 2 triangles = 6, for each button
            index = 0;
            for (Button button : groupFilter) {
                // read from color, which the keyboard flash changes
                float r = Color.red(button.color) / 255f;
                float g = Color.green(button.color) / 255f;
                float b = Color.blue(button.color) / 255f;
                float a = Color.alpha(button.color) / 255f;

                // The same a, r, g, b on all six vertices gives a flat colour; for Color.RED this
                // is 1, 1, 0, 0.
                for (int idx = 0; idx < 6; idx++) {

                    group.colors[index++] = a;
                    group.colors[index++] = r;
                    group.colors[index++] = g;
                    group.colors[index++] = b;
                }
            }

            // colorValues is an inherited field reassigned per group. Each vertex gets (0, 0, 1),
            // a vector along +z, which loadBuffers copies into normalBuffer.
            colorValues = new float[groupFilter.size() * 6 * 3];

            index = 0;
            for (Button button : groupFilter) {

                for (int i = 0; i < 6; i++) {
                    colorValues[index++] = 0;
                    colorValues[index++] = 0;
                    colorValues[index++] = 1;
                }
            }


            final int texturecolumns = columns;
            final int textureRows = rows;

            group.texCoords = new float[groupFilter.size() * 6 * 2];

            float offsetColumn = 1f / (texturecolumns);
            float offsetRow = 1f / (textureRows);

            //texture coordinates of the atlas cell(s) for each button
            for (Button b : groupFilter) {
                float vLeft, vTop, vRight, vBottom;


                // Example with 4 columns: texIndex 14 with span 2 gives row 3, col 2, so u
                // 0.5..1.0 and v 0.75..1.0. texIndex 5 with span 1 gives row 1, col 1, so u
                // 0.25..0.5 and v 0.25..0.5.
                int row = b.texIndex / texturecolumns;
                int col = b.texIndex;

                // For a texIndex below the column count, the modulo would give the same value, so
                // the branch changes nothing there.
                if (b.texIndex >= texturecolumns)
                    col = col % texturecolumns;

                vLeft = col * offsetColumn;
                vTop = (row) * offsetRow;
                // span widens the image only in u; a button always covers exactly one atlas row.
                vRight = (col + b.span) * offsetColumn;
                vBottom = (row + 1) * offsetRow;

                if (debugLog) {
                    Log.d(logTag, "left=" + vLeft + " top=" + vTop + " right=" + vRight + " bottom=" + vBottom);
                }

                //first triangle
                group.texCoords[texInc++] = vLeft;
                group.texCoords[texInc++] = vTop;

                group.texCoords[texInc++] = vLeft;
                group.texCoords[texInc++] = vBottom;

                group.texCoords[texInc++] = vRight;
                group.texCoords[texInc++] = vTop;

                //second triangle
                group.texCoords[texInc++] = vLeft;
                group.texCoords[texInc++] = vBottom;

                group.texCoords[texInc++] = vRight;
                group.texCoords[texInc++] = vBottom;

                group.texCoords[texInc++] = vRight;
                group.texCoords[texInc++] = vTop;

            }
            //reset texture coordinate increment
            texInc = 0;
            Log.d(logTag, "initButtonsData data END");
        }
    }

    //vertex data and buffers of the buttons that belong to one group
    @SuppressWarnings("FieldCanBeLocal")
    public class ButtonGroup {

        /**
         * Used directly as the GL texture name in draw; -1 draws the group without binding a
         * texture.
         */
        public int textureId = 0;
        public float[] positions;
        public float[] colors;
        public float[] texCoords;
        /**
         * Set by buildButtonData when no button carries this group's id; draw then skips the
         * group.
         */
        public boolean empty = false;
        /**
         * Direct copies of the arrays above, made by loadBuffers; releaseBuffers sets their limit
         * to 0.
         */
        public FloatBuffer positionBuffer;
        public FloatBuffer colorBuffer;
        public FloatBuffer texCoordBuffer;

        public ButtonGroup(int textureId) {

            this.textureId = textureId;
        }
    }
}
