/*
 * Draws the score list for the current grid size onto a bitmap and uploads it as a GL texture for
 * a textured quad placed on the board. initBoard runs once: it registers letter models with the
 * text renderer, builds and rotates the quad, links its shaders and draws the first texture. It
 * stops before the quad program if the shader ids are still -1. drawScores redraws the bitmap and
 * replaces the texture, and textureStale records when that is needed. Both methods make GL calls,
 * so they need the GL thread.
 */
package app.scores;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import common.util.AppUtils;

import app.core.main.data.ActivityHelper;
import app.tao.text.TextRenderer;
import app.game2.ModelLoader;
import app.render.scene.BoardGeometry;
import app.game.GameScene;
import app.render.BitmapCanvas;
import app.theme.ColorPalette;
import app.theme.ScenePiece;
import app.model.BaseModelRenderer;
import app.model.Quad;

import maya.org.lettris.R;

import java.io.IOException;
import java.nio.IntBuffer;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

public class ScoreRenderer extends GameScene {

	public TextRenderer host;
	public final static String TAG = ScoreRenderer.class.getName();
	
	public Quad model;
	
	public BoardGeometry.DecorType decor;
	
	public String label;
	
	public boolean needsRedraw = true;
	
	public boolean initialized = false;
	
	public ColorPalette palette;
	
	public int textureId = -1;
	
	public ScoreList scoreList;
	public BitmapCanvas canvas;
	
	public boolean textureStale = true;
	
	public boolean visible = true;
	public boolean showScores = false;
	
	public boolean pendingRedraw = false;
	
	public void setShowScores(boolean value) {
		showScores = value;
		pendingRedraw = false;
	}

	public ScoreRenderer(Context context, ModelLoader loader, ScoreList scoreList, TextRenderer host, BoardGeometry.DecorType decor) {
		super(context);
		
		this.scoreList = scoreList;
		this.host = host;
		this.decor = decor;
    	this.palette = ColorPalette.DEFAULT;
	}

	public void setScoreList(ScoreList scoreList) {
		Log.d(TAG, "scoreList : " + scoreList);
		this.scoreList = scoreList;
	}

	/**
	 * @param visible the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
		
		// Hiding marks the texture stale; showing it again leaves the flag as it is.
		if(!visible) {
			textureStale = true;
		}
	}
	
	public void initBoard(GL10 gl, int textureId, BoardGeometry.DecorType decor) {
		// initialized is set only at the end, so a call that returns early on missing shaders lets
		// a later call run every step again, including the letter models.
		if(initialized) {
			return;
		}
		
		ScenePiece piece = BoardGeometry.getScenePiece(decor);
		
		Placement placement = BoardGeometry.getPlacement(decor);
		
		// The placement's X offset is used as the letter model size.
		float scoreSize = placement.offsetX;
		
		// provide the assets to the letter renderer
		if(host.context instanceof Activity) {
			Log.d(host.className, "providing assets");
			ActivityHelper.provideAssets((Activity) host.context);
		} else {
			Log.w(host.className, "Can't provide assets");
		}
		
		// build one letter model per character at the board's size
		if(host.glyphs == null) {
			host.glyphs = new HashMap<>();
		}
		Log.d(host.className, "init Collada letters with size  = " + scoreSize);
		String[] assets = new String[0];
		try {
			assets = host.context.getAssets().list("models");
		} catch (IOException e) {
			Log.e(host.className, "Exception : " + e);
			e.printStackTrace();
		}
		for (String asset : assets) {
			Log.d(host.className, "asset : " + asset);
		}
		// Iterates the 36 uppercase letters and digits, then the 10 digits again; put replaces
		// each digit's first drawer, leaving 36 keys.
		for (char c : ("abcdefghijklmnopqrstuvwxyz0123456789".toUpperCase() + "0123456789").toCharArray()) {
			BaseModelRenderer letter = host.modelLoader.createLetterDrawer(c, scoreSize);
			Log.d(host.className, "letter for char " + c + " = " + letter);
			host.glyphs.put(c, letter);
		}
		
		model = new Quad(context, piece, textureId, true);

		// apply rotation
        float initRotationY = BoardGeometry.getPlacement(decor).angleY;
        // An angle of 0 keeps the quad's own Y rotation.
        if(initRotationY == 0) {
        	initRotationY = model.rotationY;
        }
        model.setRotation(0, initRotationY, 0);
		
		// The shader ids come from the GameScene base class, and -1 means they were not set.
		if(vertexShaderId == -1 || fragmentShaderId == -1) {
			Log.e(TAG, "Board aborted : set shaders before to call !!");
			return;
		}
		
		model.mTextureHandle = textureId;
		model.vertexShaderId = vertexShaderId;
		model.fragmentShaderId = fragmentShaderId;
		
		model.loadProgram();
		
		canvas = new BitmapCanvas(context, true);
		canvas.loadBackground(piece);
		
        // The first draw highlights entry 0.
        drawScores(0);
        
        // Marked stale again right after the first draw had cleared the flag.
        textureStale = true;
		
        initialized = true;
	}

	public final void drawScores(int selectedIndex) {
		if(scoreList == null) {
			Log.w(TAG, "scoreList null");
			return;
		}
		
    	BoardGeometry.getScenePiece(decor);
		needsRedraw = false;
		
		Bitmap bitmap = canvas.bitmap;
		canvas.clipRoundRect();
		float[] background = palette.backgroundColor;
		
		// clear the bitmap with the background color
		if( bitmap != null) {
	        // The bitmap is made transparent first, then filled with the palette background.
	        int argb[] = AppUtils.toArgbInts(background);
	                
	        canvas.bitmap.eraseColor(Color.TRANSPARENT);
	        canvas.canvas.drawARGB(argb[0], argb[1], argb[2], argb[3]);
			
		} else {
		    int argb[] = AppUtils.toArgbInts(background);
            
            canvas.canvas.drawARGB(argb[0], argb[1], argb[2], argb[3]);
		}
    	
    	// Layout scales with canvas width. At 540 wide, borderWidth is 30 and margin is 15. The
    	// score column starts at 15 + 360 = 375, and text is 24, or 28.8 when enlarged.
    	float borderWidth = canvas.width / 18;
    	
    	float margin = borderWidth / 2;

		// Read from the paint, whose size drawText changes, so the origin depends on the size left
		// by the previous draw.
		float scoreOriginY = canvas.paint.getTextSize() * 2f;
		
		float lineGap = canvas.height / 40;
		float scoreGap = canvas.paint.getTextSize() + lineGap;
		
		context.getResources().getString(R.string.scores);
		
		BoardGeometry.getScenePiece(decor);
        final int SCORE_MARGIN = 12;
		float scoreOffsetX = SCORE_MARGIN * borderWidth;
		
		float scoreTextSize = borderWidth * 0.8f;
		
		// the first two rows are left free above the scores
		int row = 2;
		for( WordEntry entry : scoreList.getCurrentWords()) {
			
			// Stops after index 16, so at most 17 entries are drawn; indexOf uses equals, and
			// WordEntry keeps Object's identity check.
			if(scoreList.getCurrentWords().indexOf(entry) > 16) {
				break;
			}
			
			String name = entry.text;
			String score = entry.score + " - " + entry.position;
			
			// A skipped entry takes no row, so the rows after it move up.
			if(name == null | score == null) {
				Log.w(TAG, "name / score parse error : name = " + name + " score = " + score);
				continue;
			}
			
			// The selected row uses secondaryColor with both texts enlarged; other rows use
			// neutralColor and enlarge only the name.
			boolean hoverIndexOK = scoreList.getCurrentWords().indexOf(entry) == selectedIndex;
			// With scoreGap g and origin o, entry rows start at y = 2g + o, each one g apart.
			float scoreY = row * scoreGap + scoreOriginY;
			if(hoverIndexOK) {
	        	this.drawText(name, margin, scoreY, scoreTextSize * 1.2f, palette.secondaryColor);
	        	this.drawText(score, margin + scoreOffsetX, scoreY, scoreTextSize * 1.2f, palette.secondaryColor);
				
			} else {
				this.drawText(name, margin, scoreY, scoreTextSize * 1.2f, palette.neutralColor);
				this.drawText(score, margin + scoreOffsetX, scoreY, scoreTextSize, palette.neutralColor);
			}
		
	        row++;
		}
        
		// Each draw makes a new texture, so the previous one is deleted first.
		if (textureId != -1) GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
		// A fresh texture name is generated, bound, given nearest filtering and filled from the
		// bitmap; its id is stored only after the upload.
		IntBuffer textureBuffer = IntBuffer.allocate(1);
    	GLES20.glGenTextures(1, textureBuffer);
    	GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureBuffer.get(0));
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
    	GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_NEAREST);

    	GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, canvas.bitmap, 0);
    	textureId = textureBuffer.get(0);
    	
		textureStale = false;
	}
	
	public void drawText(String text, float left, float top, float scoreTextSize, float[] color) {
		// color components are stored as floats in [0, 1]
		int alpha = (int) (color[3] * 255.0);
		int red = (int) (color[0] * 255.0);
		int green = (int) (color[1] * 255.0);
		int blue = (int) (color[2] * 255.0);
		canvas.paint.setARGB(alpha, red, green, blue);
		canvas.paint.setTextSize(scoreTextSize);
		// Joining with an empty string turns a null text into the word null.
		canvas.canvas.drawText("" + text, left, top, canvas.paint);
	}
}
