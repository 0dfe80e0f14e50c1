/*
 * Defines five shared board pieces, each a centre position, size and icon for a decor type. The
 * static initializer builds them from fixed numbers and BoardGeometry floor positions. correctZ
 * moves a piece along Z by half the gold square width when its decor's placement is turned 90 or
 * 270 degrees, so goldSquare must be built before any piece calls it.
 */
package app.theme;

import android.util.Log;

import app.game2.GameOptions;
import app.render.scene.BoardGeometry;
import app.scores.Placement;

import maya.org.lettris.R;

public class ScenePiece {

	public final static String TAG = ScenePiece.class.getName();

	public static ScenePiece ileTile;
	public static ScenePiece volcanTile;
	public static ScenePiece goldSquare;
	public static ScenePiece volcanDecor;
	public static ScenePiece montagnesDecor;
	
	public final BoardGeometry.DecorType shape; 
	
	/** Center X Position */
	public float posX;
	
	/** Center Y Position */
	public float posY;
	
	/** Center Z Position */
	public float posZ;
	
	public float width, height;
	
	public int iconRes;
	
	public ScenePiece(BoardGeometry.DecorType shape) {
		this.shape = shape;
	}
	
	// shifts the piece along Z by half the gold square width when the board is turned by 90 or 270 degrees
	public final void correctZ() {
		
		// Reads the static goldSquare, so goldSquare must already be assigned; when called on
		// goldSquare itself, it uses its own width.
		float goldWidth = goldSquare.width;
		float offsetZ = posZ;
		
		Placement placement = BoardGeometry.getPlacement(shape);
		
		float zCorrection = 0f;
				
		// Exact float match: 90 gives -0.69 with the 1.38 width, 270 gives +0.69, and any other
		// angle leaves Z unchanged.
		if(placement.angleY == 90f) {
			zCorrection = - goldWidth / 2f;
		} else if(placement.angleY == 270f) {
			zCorrection = goldWidth / 2f;
		}
		
		Log.d(TAG, "angleY correction Z pos = " + zCorrection + " for angleY = " + placement.angleY);
		offsetZ += zCorrection;
		
		posZ = offsetZ;
	}

    static {
    	BoardGeometry.DecorType ile = BoardGeometry.DecorType.ile;
    	ScenePiece.ileTile = new ScenePiece(ile);
    	
    	ileTile.width = 4.8f;
    	ileTile.height = 10f; 
		ileTile.posX = 0f;
		ileTile.posY = GameOptions.rotateDelay + 5f;
		// Unlike the later pieces, the two tiles skip correctZ.
		ileTile.posZ = GameOptions.dropEndZ - 4f;
    	ileTile.iconRes = R.drawable.ardoise2_512;
    	
    	BoardGeometry.DecorType volcan = BoardGeometry.DecorType.volcan;
    	ScenePiece.volcanTile = new ScenePiece(volcan);
    	
    	volcanTile.width = 4.8f;
    	volcanTile.height = 10f; 
		volcanTile.posX = 0f;
		// Half the height above the floor Y puts the centre 5 above the floor, so the bottom edge
		// lies on it.
		volcanTile.posY = BoardGeometry.getFloorY(volcan) + volcanTile.height/2;
		volcanTile.posZ = GameOptions.dropEndZ - 4f;
    	volcanTile.iconRes = R.drawable.ardoise2_512;
    	
    	BoardGeometry.getFloorPosition(ile);
        goldSquare = new ScenePiece(ile);
    	
    	goldSquare.width = 1.38f;
    	goldSquare.height = 1.4f; 
		goldSquare.posX = 8.375f;
		goldSquare.posY = 1.2019f;
		goldSquare.posZ = -31.44f;
    	goldSquare.iconRes = R.drawable.goldsquare;
    	// goldSquare uses the ile placement, so with an angle of 90 its Z becomes -31.44 - 0.69 =
    	// -32.13.
    	goldSquare.correctZ();

    	{
        	float[] vec3 = BoardGeometry.getFloorPosition(volcan);
    		
    		volcanDecor = new ScenePiece(volcan);
    		volcanDecor.width = 3f;
    		volcanDecor.height = 6;
            volcanDecor.posX = vec3[0];
            // With height 6 and the centre 3 below the floor point, the upper edge lies at the
            // floor Y.
            volcanDecor.posY = vec3[1] - 3;
            volcanDecor.posZ = vec3[2] - 1.5f;
            volcanDecor.iconRes = R.drawable.ardoise2_512;
            
            volcanDecor.correctZ();
    	}
    	
    	{
    		BoardGeometry.DecorType montagnes = BoardGeometry.DecorType.montagnes;
    		float[] vec3 = BoardGeometry.getFloorPosition(montagnes);
    		
    		montagnesDecor = new ScenePiece(montagnes);
    		
            montagnesDecor.width = 4.8f;
            montagnesDecor.height = 10f;
            montagnesDecor.posX = vec3[0];
            // A centre 10 below the floor point with height 10 puts the upper edge 5 below the
            // floor.
            montagnesDecor.posY = vec3[1] -  10;
            montagnesDecor.posZ = vec3[2];
         	montagnesDecor.iconRes = R.drawable.ardoise2_512;
         	
            montagnesDecor.correctZ();
    	}
    }
    
}
