/*
 * Lays out, hit-tests and labels on-screen bonus buttons, one per BonusItem, on top of
 * ButtonRenderer. setBonuses swaps the bonus list and marks it dirty, and layoutButtons then
 * registers each item's layout Button and sets up buffers for the screen size. hitTest maps a
 * touch into the renderer's coordinate space and returns the containing button's action together
 * with its bonus and that bonus's properties. drawBonus writes each item's count beside its
 * button. The bonus list is shared by these calls, and setBonuses, layoutButtons and
 * findBonusForButton synchronize on the instance.
 */
package app.game2;

import android.content.Context;
import android.util.Log;

import app.game.bonus.BonusItem;
import app.game.bonus.LetterBonus;
import app.render.OptionsBoard;
import engine.gl.font.FontAtlas;
import app.render.control.ActionMap;
import app.state.DisplayMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

public class BonusButtonManager extends ButtonRenderer {

	public final String TAG = BonusButtonManager.class.getName();
	public final FontAtlas fontRenderer;
	public OptionsBoard.Metrics touchState = new OptionsBoard.Metrics();
	/**
	 * Matrix handed to the font renderer's setColor in drawBonus.
	 */
	public float[] matrix = new float[16];
	public List<BonusItem> bonuses = new ArrayList<BonusItem>();

	public BonusButtonManager(Context context, FontAtlas fontRenderer) {
		super(context);
		touchState.padding = 8;
		this.fontRenderer = fontRenderer;
	}

	/**
	 * Stores the given list reference rather than a copy and sets the inherited dirty flag, so
	 * later changes to the caller's list show up in layout and hit tests.
	 */
	public synchronized void setBonuses(List<BonusItem> bonuses){
		this.bonuses = bonuses;
		dirty = true;
	}

	@Override
	public synchronized void layoutButtons(GL10 gl, DisplayMode mode, int width,
			int height) {
		
		this.mode = mode;
		Log.d(TAG, "add buttons in surface Created... screen width= "
				+ width + " height = " + height);
		// clean previous button buffer if any
		if ( buttons.size() > 0 )
			releaseBuffers(); // free video ram used by buttons
		
		// Registers each bonus's own layout Button, which lets findBonusForButton match a pressed
		// button back to its item by identity.
		for ( BonusItem item : bonuses ){
			registerButton( item.layout );
		}

		// GL buffers can only be built while an EGL context is current; without one, pendingInit
		// is set instead, and because needsInit is cleared at the end, later layouts take the
		// initBuffers branch.
		if (needsInit) {
			EGLContext ctx = ((EGL10)EGLContext.getEGL()).eglGetCurrentContext();
			if ( !ctx.equals( EGL10.EGL_NO_CONTEXT ) )  
				initGlBuffers( gl ); // video ram is allocated here so the context must exist
			else 
				pendingInit = true;   
		} else {
			initBuffers(); // only initialize Buffers...
		}

		Log.d(TAG, "reInit buttonMg END ...");
		setScreenSize(width, height);
		Log.d(TAG, "end (re)init buttons buttons ...");
		needsInit = false;
	}
	
	/**
	 * Returns null when the button belongs to no bonus; otherwise the map has bonusType, and a
	 * LetterBonus adds definition, word and definitionType from its title, subtitle and hint.
	 */
	public final Map<String,String> getButtonProperties(Button button){
		BonusItem bonusItem = findBonusForButton(button);
		if ( bonusItem != null ){
			HashMap<String,String> result = new HashMap<String,String>();
			{
				result.put("bonusType", bonusItem.type.name() );
			}
			if ( bonusItem instanceof LetterBonus ){
				Log.d(TAG, "getProperties for bonus button : good instance ");
				LetterBonus bonus = (LetterBonus) bonusItem;
				result.put("definition",bonus.title);
				result.put("word",bonus.subtitle);
				result.put("definitionType",bonus.hint);
			} else {
				Log.e(TAG, "getProperties for bonus button : bad instance ");
			}
			
			return result;
		}
		return null;
	}
	
	/**
	 * Matches by reference identity, not equals, returning the first item whose layout is this
	 * exact Button.
	 */
	public final synchronized BonusItem findBonusForButton(Button button) {
		for ( BonusItem item : bonuses ){
			if ( item.layout == button )
				return item;
		}
		Log.w(TAG, "no associated bonus");
		return null;
	}

	@Override
	public ActionMap hitTest(float x, float y) {
		// A miss, a zero screen size or any exception yields a NOP action.
		ActionMap result = new ActionMap(ActionMap.Action.NOP);
		if (screenWidth == 0 || screenHeight == 0 )
			return new ActionMap(ActionMap.Action.NOP);
		try{
			// see if we have pressed any button
			for (Button button : buttons) {
				float screenRatio = (float)screenWidth/(float)screenHeight;
				if ( debugLog ) Log.d(TAG, "touchDown x=" + x + " y=" + y);
				if ( debugLog ) Log.d(TAG,"screen w=" + screenWidth + " h=" + screenHeight);
				if ( debugLog ) Log.d(TAG,"button right=" + button.right + " left=" + button.left);
				if ( debugLog ) Log.d(TAG,"button top=" + button.top + " bottom=" + button.bottom);
				if ( debugLog ) Log.d(TAG,"ratio =" + screenRatio + " 1/ratio=" + 1/screenRatio );
				float tx = x;
				float ty = y;

				if ( screenWidth > screenHeight ){
					// Landscape: x 0..width maps to -ratio..ratio, y from top to bottom to 1..-1.
					tx = screenRatio + (x/screenWidth - 1f)*2*screenRatio;
					ty = 1 - 2*(y/screenHeight);
				} else {
					// Portrait: x 0..width maps to -1..1 and y top to bottom to 1/ratio..-1/ratio;
					// e.g. 800x1280 gives ratio 0.625, so y = 0 maps to 1.6 and y = 640 to 0.
					tx = 1 + (x/screenWidth - 1f)*2;
					ty = 1/screenRatio -  2*(y/screenHeight)*1f/screenRatio;
				}
				if ( debugLog ) Log.d(TAG,"transformed x=" + tx + " y=" + ty);
				// Inequalities are strict, so a touch exactly on an edge misses; top lies above
				// bottom in this space, hence ty must be below top and above bottom.
				if (((tx > button.left) && (tx < button.right))
						&& ((ty < button.top) && (ty > button.bottom))) {
					if ( debugLog ) Log.d(TAG, "button pressed : " + button.action);
					result.action = button.action;
					result.bindings = getButtonProperties(button);
					result.bonus = findBonusForButton(button);
					return result;
				}
			}
		} catch ( Exception e ){
			Log.e(TAG,"onPressUp EXCEPTION : " + e.getLocalizedMessage() );
			result = new ActionMap(ActionMap.Action.NOP);
		}
		return result;
	}

	public final void drawBonus( BonusItem item){
		
		Button btn = item.layout;
		// Maps left from -1..1 to 0..1, e.g. left -0.5 gives 0.25, then scales by
		// GameOptions.screenWidth.
		float leftFraction = (btn.left + 1)/2;
		float adjusted =  leftFraction * GameOptions.screenWidth;
		// Bottom is scaled by half the screen width, e.g. bottom -0.5 with width 800 gives -200.
		float yFlat = btn.bottom;
		yFlat *= GameOptions.screenWidth/2;

		fontRenderer.setColor(1, 1, 1, 1, matrix);

		// Label is the count followed by X, e.g. count 3 draws 3X, nudged 0.125 left of the
		// computed left position.
		final String text = item.count + "X";
		float posX = adjusted + (-0.125f);
		fontRenderer.drawText(text, posX, yFlat, 0f,
				0f);
		fontRenderer.flush();
	}
}
