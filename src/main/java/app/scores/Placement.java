/*
 * Holds where a board sits: a Y rotation angle in degrees and X, Y, Z offsets, all set by the
 * constructor.
 */
package app.scores;

public class Placement {

	public int index;
	public float offsetX, offsetY, offsetZ;
	public float angleY ;
	
	public Placement(float angleY, float offsetX, float offsetY, float offsetZ, float scaleX, float scaleY, float scaleZ) {
		this.index = index;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.offsetZ = offsetZ;
		this.angleY = angleY;
	}
}
