package app.render;

import android.content.Context;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import app.game.GameScene;
import app.theme.LightPalette;
import app.model.AnimationManager;
import app.model.Quad;
import app.gl2.FrameBuffer;
import engine.gl.font.FontAtlas;
import common.util.AppUtils;

import maya.org.lettris.R;

import java.nio.IntBuffer;
import java.util.Iterator;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * OptionsBoard renders the {@link GameOptions} choices on a textured board.
 */
public class OptionsBoard extends GameScene {
	public static final String TAG = OptionsBoard.class.getName();
	
	public boolean active = false;
	public boolean enabled = false;
	/**
	 * While true, the next render rebuilds the texture; drawOptions clears it.
	 */
	public boolean textureStale = true;
	public int selectedIndex;
	/**
	 * font definition class.
	 * 
	 * holds the font size used to load the font.
	 */
	public static class Metrics {
		public int padding = 40;
	}

	/**
	 * instance of font size & property metrics.
	 */
	public Metrics style = new Metrics();

	/**
	 * the 3D parallelepiped holding the texture.
	 */
	public Quad board;

	/**
	 * off-screen frame buffer of the board texture
	 */
	public FrameBuffer frameBuffer;

	/**
	 * color theme
	 */
	public LightPalette colors = LightPalette.DEFAULT;

	public GameOptions options;

	/**
	 * id of texture rendered on OptionBaord.
	 */
	public int textureId;
	public boolean raised = false;

	/**
	 * holds Canvas and Bitmap instance for texture rendering.
	 */
	public BitmapCanvas canvasHolder;

	/**
	 * instance of animation under rendering.
	 */
	public AnimationManager.Animation animation;

	/**
	 * layout flag, set by {@link #drawOptions()}.
	 */
	public static boolean needsLayout = true;

	public float baseY;
	
	/**
	 * public constructor
	 * 
	 * @param context From activity from which the instance is created.
	 * @param options  GameOptions holding the choice items
	 * @param res not used.
	 */
	public OptionsBoard(Context context, GameOptions options, int res) {
		super(context);
		
		String fontList[] = AppUtils.findSystemFonts().values().toArray( new String[3]);

		FontAtlas loader = new FontAtlas(this.context.getAssets());
		shader = loader;
		// style.padding (40) is passed as the font size.
		loader.load("Roboto-Regular.ttf", style.padding, 1, 1);
		
		width = 0.3f;
		height = 0.3f;

		this.options = options;
		// Fills the option list before the first drawOptions.
		options.initOptions();
		selectedIndex = 0;
	}
	
	@Override
	public void setTranslation(float x, float y, float z) {
		translateX = x;
		translateY = y;
		translateZ = z;	
	}

	public void render(GL10 gl, float[] mvpMatrix, float[] mvMatrix, int textureHandle, float[] lightDirection,
			float[] modelMatrix) {
		
		this.gl = gl;
		
		if (!enabled) {
			return;
			
		}
		if (animation != null &&  animation.finished) {
			// == compares references; it matches because labels are set from the same literals
			// below, which Java interns.
			if (animation.label == "raise") {
				raised = true;
				Log.d(TAG, "End raise animation");
			}
			if (animation.label == "lower") {
				raised = false;
				Log.d(TAG, "End lower animation");
			}
			animation = null;
		}
		// Nothing is drawn while lowered with no animation running.
		if (!raised && animation == null) {
			return;
		}
		
		this.modelMatrix = modelMatrix;
	
		if (textureStale) {
			drawOptions();
			
			// textureId -1 means no texture was built, so the board keeps its previous handle.
			if (textureId != -1) board.mTextureHandle = textureId;
		}
		
		if (animation != null && !animation.finished)  animation.update(board);

		// Blending lets the transparent rounded corners show through; it is turned off afterwards
		// but depth testing is left on.
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
		
		board.draw(gl, mvpMatrix, mvMatrix, textureHandle, lightDirection);
		
		gl.glDisable(GL10.GL_BLEND);

	}

	/**
	 * Needs canvasHolder to have been through loadBackground, as canvas, bitmap and paint are
	 * used.
	 */
	public final void drawOptions() {
		
		// width/15 is integer division with a floor of 20: a width of 600 gives indent 40 and
		// middle 340.
		float indent = canvasHolder.width/15 ;
		if (indent < 20.0f) indent = 20.0f;
		float middle = canvasHolder.width/2 + indent;
		
		float position =  canvasHolder.paint.getTextSize()*2;
		// A height of 600 with text size 30 gives spacing 10+30=40 and position 60, so the first
		// option sits at 1.5*40+60=120.
		float spacing = canvasHolder.height/60;
		spacing += canvasHolder.paint.getTextSize();
		
		// Each draw makes a new texture, so the previous one is deleted first.
		if (textureId > 0) GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
		textureId = -1;
		
		needsLayout = true;
		
		if (canvasHolder.bitmap != null) 	{
			if (canvasHolder.drawable != null) {
				/*
				 * fill canvas holder bitmap with empty drawable, clip with roundrectf
				 */
				canvasHolder.bitmap.eraseColor(Color.TRANSPARENT);
				canvasHolder.clipRoundRect();
			
				int[] argb = AppUtils.toArgbInts(colors.backgroundColor);
				canvasHolder.canvas.drawARGB(argb[0], argb[1], argb[2], argb[3]);
				
				/* Draw canvas holder drawable */
				canvasHolder.drawable.setAlpha(255);
				canvasHolder.drawable.draw(canvasHolder.canvas);
			}
			else {
				/*
				 * clear the bitmap, clip with round rect, then fill background
				 */
				canvasHolder.bitmap.eraseColor(Color.TRANSPARENT);
				canvasHolder.clipRoundRect();
				int[] argb = AppUtils.toArgbInts(colors.backgroundColor);
				canvasHolder.canvas.drawARGB(argb[0], argb[1], argb[2], argb[3]);
			}
		}
		else {
			canvasHolder.clipRoundRect();
			
			int[] argb = AppUtils.toArgbInts(colors.backgroundColor);
			canvasHolder.canvas.drawARGB(argb[0], argb[1], argb[2], argb[3]);
		}
		
		/*
		 * display title (static)
		 */
	
		String title = context.getResources().getString(R.string.options);
		
		// The title uses 84 px text and option rows use 45 px.
		drawText( title, indent, position, 84.0f, colors.primaryColor);
		
		/*
		 * draw options list, starting one and a half lines below the title
		 */
		float row = 1.5f;
		
		if (options.needsVoiceRefresh) options.initVoiceOptions();
		for(GameOptions.Option option : options.options) {
			Log.d(GameOptions.TAG, "selected = " + option.value);
			String value = null;
			// Every choice is scanned, so the last one whose value matches wins.
			for(Iterator<Map.Entry<String,Integer>> e=option.choices.entrySet().iterator() ; e.hasNext();) {
				Map.Entry<String, Integer> entry = e.next();
				Log.d(GameOptions.TAG, "value tested = " + entry.getValue());
				if (entry.getValue() == option.value) {
					Log.d(GameOptions.TAG, "value matched b = " + entry.getValue());
					try {
						value = entry.getKey();
					} catch (ClassCastException __) {
						// should not happen :  keys(id) values(String)
						Log.w(GameOptions.TAG, "bad cast ; key is not ar String ");
						value = entry.getKey().toString();
					}
				}
			}
			/*
			 * no matching choice : fall back to the title with an _unknown suffix
			 */
			if (value == null) {
				value = option.title+"_unknown";
			}
			
			/*
			 * check selected item
			 */
			int index = options.options.indexOf(option);
			// The selected row uses secondary and error colors; the others use neutral and
			// highlight.
			if (selectedIndex == index && value!=null) {
				/*
				 * selected item
				 */
				float currentY = row * spacing + position;
				drawText(option.title, indent, currentY, 45.0f, colors.secondaryColor);
				drawText(value, middle, currentY, 45.0f, colors.errorColor);
			}
			else if (value!=null) {
				/*
				 * not selected
				 */
				float currentY = row * spacing + position;
				drawText(option.title, indent, currentY, 45.0f, colors.neutralColor);
				drawText(value, middle, currentY, 45.0f, colors.highlightColor);
			}
			// The row advances once per option, so each option keeps a fixed slot.
			row += 1.0f;
			
		}
		
		/*
		 * generate OpenGL texture
		 */
		
		IntBuffer option_texture = IntBuffer.allocate(1);
		GLES20.glGenTextures(1, option_texture);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, option_texture.get(0));
		{
			// Nearest filtering keeps text edges sharp. These GL calls need the GL context current
			// on this thread.
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

			/*
			 * Load the bitmap into the bound texture.
			 */
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, canvasHolder.bitmap, 0);
		}
		
		
		textureId = option_texture.get(0);

	    // notifies that canvas no longer needs refresh (for now)
		textureStale = false;
	}

	/**
	 * Does nothing unless raised. raised is cleared at once, so a second call during the animation
	 * is ignored.
	 */
	public void lowerBoard(AnimationManager manager) {
		if (!this.raised) 
			return;
		
		Log.d(TAG, "Start lower option Board Animation ...");
		
		float startX, startY, startZ;
		float endY, endZ;

		startX = board.translateX;
		startY = baseY;
		startZ = board.translateZ;

		// The board slides from baseY down by its own height.
		endY = baseY - board.height;
		endZ = startZ;

		board.translateX = startX; board.translateY = startY; board.translateZ = startZ;
		
		animation = manager.addAnimation(
				board,
				false,
				1.0f,
				0, 400,
				startX, endY, endZ, 0, 0, 0);
		animation.label = "lower";
		this.raised = false;
	}
	
	public void raiseBoard(AnimationManager manager) {
		
		// This is logged even when the call then returns early.
		Log.d(TAG, "Start raise option Board Animation ...");
	
		if (this.raised) 
			return;
		
		float startX, startY, startZ;
		float endY, endZ;

		startX = board.translateX;
		startY = baseY - board.height; 
		startZ = board.translateZ;

		// The mirror of lowerBoard: from one board height below baseY up to baseY.
		endY = baseY;
		endZ = startZ;

		board.translateX = startX; board.translateY = startY; board.translateZ = startZ;
		board.translateX = startX; board.translateY = startY; board.translateZ = startZ;
		
		animation = manager.addAnimation(
				board,
				false,
				1.0f,
				0, 400,
				startX, endY, endZ, 0, 0, 0);
		animation.label = "raise";
		this.raised = true;
		
	}
	
	public void drawText(String text, float xPosition, float yPosition,
			float height,
			float[] color) {
		
		// Color arrays are R, G, B, A in 0..1, scaled with truncation: 0.5 gives 127.
		int alpha = (int) (color[3]*255.0) ;
		int red = (int) (color[0]*255.0) ;
		int green = (int) (color[1]*255.0) ;
		int blue = (int) (color[2]*255.0) ;
		
		canvasHolder.paint.setARGB(alpha, red, green, blue);
		canvasHolder.paint.setTextSize(height);
		// Prefixing "" turns a null text into the word null.
		canvasHolder.canvas.drawText("" + text, xPosition, yPosition, canvasHolder.paint);
	
	}
	
}
