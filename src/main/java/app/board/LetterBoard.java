/*
 * Draws every non-empty CharGrid cell at a position found from its column, its row and the cell
 * size. Depending on mode it either reuses one LetterSprite or fetches a per-character 3D renderer
 * from the ModelLoader. The constructor leaves grid null, and resize acts only when grid is set,
 * so grid must be assigned before draw or resize do anything. setupGl must receive the GL handle
 * so the sprite's programs are built before drawing.
 */
package app.board;

import android.content.Context;
import android.util.Log;

import app.game.GameScene;
import app.game2.GameOptions;
import app.game2.ModelLoader;
import app.game.letters.LetterSprite;
import app.view.LetterAtlas;
import app.model.BaseModelRenderer;
import common.util.OneBasedCode;

import javax.microedition.khronos.opengles.GL10;

public class LetterBoard extends GameScene {
	public static final String TAG = LetterBoard.class.getName();
	
	public int mode  = GameOptions.letterType;
	public ModelLoader letterSet;
	public LetterSprite letterBoard;
	public boolean visible = true;
	public boolean showTitle = false;
	
	public float cellWidth;
	public float cellHeight;
	public int gridSize;
	
	/*
	 * offset for letter character in letter board sprite
	 */
	public int offsetX;
	public int offsetY;
	
	/*
	 * a pulp attribute reused in 3d animation 
	 */
	public BaseModelRenderer letter;
	
	public int maxDepth;
	
	public CharGrid grid;
	
	@Override
	public void draw(GL10 gl, float[] mvpMatrix, float[] mvMatrix, int textureHandle, float[] lightDirection) {
		int x = 0;
		int y = 0;
		
		// Ordinal 0 selects flat sprites and 1 selects 3D models; any other ordinal draws nothing.
		switch(OneBasedCode.ordinal(mode)) {
		case 0 :
			/*
			 * 2D Letter blocks
			 */
			for(x=0 ; x<gridSize ; x++)
				for(y=0 ; y<gridSize ; y++) {
					if (grid.cells[x][y] != (char)0) {
						// Columns step right by cellWidth and rows step down from translateY, lifted
						// half a cell; x=2, y=1, cellWidth=cellHeight=10 gives (translateX+20, translateY-5).
						letterBoard.setTranslation(
								translateX + (x*cellWidth), cellHeight/2 + (translateY - y*cellHeight), 
								translateZ);
						letterBoard.setLetter(grid.cells[x][y]);
						letterBoard.draw(gl, mvpMatrix, mvMatrix, textureHandle, lightDirection);
					}
				}
			break;
		case 1 :
			/*
			 * 3D Letter blocks
			 */
			for(x=0 ; x<gridSize ; x++)
				for(y=0 ; y<gridSize ; y++) {
					if (grid.cells[x][y] != (char)0) {
						// Renderers are looked up by character. A character with no renderer is
						// logged and its cell is skipped, so the rest of the board still draws.
						letter = letterSet.drawers.get(grid.cells[x][y]);
						if (letter == null) {
							Log.e(TAG, "letter3d null for char  " + grid.cells[x][y] + "at i = " + x + " j = " + y);
						}
						else {
							// One renderer is shared by every cell holding the same character. The
							// lock plus the saved translation keep its own position intact: it is
							// moved to the cell, drawn, and then put back where it was.
							synchronized (letter) {
								letter.animate(true, cellWidth);
								float[] tran = new float[] {letter.translateX, letter.translateY, letter.translateZ};
								// Unlike the 2D branch, there is no half-cell vertical lift here.
								letter.setTranslation(
										translateX + (x*cellWidth), translateY - y*cellHeight, 
										translateZ);
								letter.draw(gl, mvpMatrix, mvMatrix, textureHandle, lightDirection);
								letter.setTranslation(tran[0], tran[1], tran[2]);
							}
						}
					}
				}
			break;
		}
	}
	
	/**
	 * The old grid is cleared at its old size before setSize replaces the array. The sprite scale
	 * on all three axes ends up equal to cellHeight, because those assignments come last.
	 */
	public void resize(int gridSize, float cellWidth, float cellHeight) {
		if (grid != null) {
			this.gridSize = gridSize;
			grid.clear();
			grid.setSize(gridSize);
		
			this.cellWidth = cellWidth;
			this.cellHeight = cellHeight;
			letterBoard.width = cellWidth;
			letterBoard.scaleX = cellWidth;
			letterBoard.scaleY = cellWidth;
			letterBoard.scaleZ = cellWidth;
			letterBoard.height = cellHeight;
			letterBoard.scaleX = cellHeight;
			letterBoard.scaleY = cellHeight;
			letterBoard.scaleZ = cellHeight;
		}
	}
	
	public LetterBoard(Context context, LetterAtlas viewport, ModelLoader drawer, float cellWidth, float cellHeight, int gridSize, int depth) {
		super(context);
		this.letterSet = drawer;
		// The sprite is sized to 95% of a cell, which leaves a small gap between neighbouring
		// letters.
		this.letterBoard = new LetterSprite(context, 'A', viewport, cellWidth*0.95f, cellHeight*0.95f, this);
		this.cellWidth = cellWidth;
		this.cellHeight = cellHeight;
		this.gridSize = gridSize;
		this.maxDepth = depth;
		this.grid = null;
		
	}

	public void setupGl(GL10 gl) {
		this.gl = gl;
		letterBoard.initPrograms(gl);
	}


}
