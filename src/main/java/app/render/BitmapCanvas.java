/*
 * Wraps a screen-sized ARGB bitmap with a Canvas for painting a background drawable and text. The
 * constructor ignores fillBackground and creates nothing, so loadBackground must run before
 * clipRoundRect or any drawing, since it allocates the bitmap and canvas.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import app.theme.ScenePiece;
import app.game2.GameOptions;

public class BitmapCanvas {
	public Bitmap bitmap;
	public Canvas canvas;
	public int width;
	public int height;
	public Context context;
	public Drawable drawable;
	public Paint paint;
			
	public BitmapCanvas(Context context, boolean fillBackground) {
		this.context = context;		
	}
	/*
	 * 	loads a background drawable into the bitmap
	 * 	@param piece : backgroung
	 */
	public void loadBackground(ScenePiece piece) {
		width = GameOptions.screenWidth;
		height = GameOptions.screenHeight;
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		bitmap.eraseColor(Color.TRANSPARENT);
		
		drawable = context.getResources().getDrawable(piece.iconRes, null);
		// Clipping comes before the drawable is drawn, so its corners outside the rounded
		// rectangle stay transparent.
		clipRoundRect();
		drawable.setBounds(0, 0, width, height);
		drawable.setAlpha(255);
		
		drawable.draw(canvas);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setARGB(255, 255, 255, 255);
		paint.setTypeface(Typeface.DEFAULT);
		
	}

	public void clipRoundRect() {
		/*
		 * Clipping Drawable and Bitmap Region shapes
		 */
		float d = width/25.0f;
		Path clipPath = new Path();
		clipPath.addRoundRect(0f, 0, width, height, d, d, Path.Direction.CW);
		
	    canvas.clipPath(clipPath);
		
	}
}
