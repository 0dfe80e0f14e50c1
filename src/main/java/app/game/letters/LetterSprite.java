/*
 * Draws one letter tile with OpenGL ES 2.0, using the shared geometry of the LetterAtlas with the
 * glyph texture on unit 0 and the atlas background on unit 1. The constructor fixes the letter (a
 * random 'A' to 'Z' when given '\0'), derives its color and buffers, and loads the animated
 * shaders into both the discard and found handles. initPrograms must then run with a GL context to
 * link the standard, discard and found programs before draw is called. In the discard or found
 * shader, draw fades a time factor from 1 to 0 over one second and then switches back to the
 * standard shader. setType, setJoker, applyLetter and the scale setters change fields that the
 * next draw reads.
 */
package app.game.letters;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.game.ColorPalette;
import app.board.LetterBoard;
import app.view.LetterAtlas;
import app.gl.loader.ShaderLoader;
import app.model.ShadedObject;
import app.model.ShadedObject.ShaderHandles;
import app.model.ShadedObject.ShaderType;
import app.gl2.ShaderUtil;
import maya.org.lettris.R;

import java.util.Locale;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class LetterSprite extends ShadedObject
{
	public static final String TAG = LetterSprite.class.getName();
	/**
	 * Kept in step with type by setJoker.
	 */
	public boolean isJoker;

	/**
	 * Pulse range around 1 derived from a size. Size 0.4 gives minScale 0.8, maxScale 1.2 and
	 * pulseAmount 0.04, and the constructor overwrites the field defaults.
	 */
	public class LetterScale
	{
		public float minScale = .8f;
		public float maxScale = 1.16f;
		public float pulseAmount = .015f;
		public boolean pulsing = true;
		/**
		 * Base uniform scale that setJoker restores. The LetterSprite constructor sets it to
		 * width.
		 */
		public float scale;

		public LetterScale(float size)
		{
			pulseAmount = size / 10;
			minScale = 1f - size / 2;
			maxScale = 1f + size / 2;
		}
	}

	public LetterScale scaleParams;

	/**
	 * Atlas entry for letter. It supplies the glyph's texCoord2BufferId and, in the constructor
	 * only, colorBufferId.
	 */
	public LetterAtlas.LetterEntry glyph;
	public char letter;

	public ColorPalette letterColor;
	public LetterBoard board;

	public LetterAtlas letterAtlas;
	public int letterTextureId;

	/**
	 * RGBA used instead of the palette weights once setCustomColor has run.
	 */
	public float[] customColor;

	public enum LetterType
	{
		letter,
		joker,
		linebreaker,
		colreaker,
		letterbreaker
	};

	public LetterType type = LetterType.letter;

	/**
	 * Acts only on a real change. Switching to joker calls setJoker(true), which also resets the
	 * scale. Switching from joker to letter calls setJoker(false). Breaker types only store the
	 * type and leave isJoker as it was.
	 */
	public void setType(LetterType type)
	{
		if (this.type != type) {
			LetterType current = this.type;
			this.type = type;

			switch (type) {
				case letter:
					if (current == LetterType.joker) {
						setJoker(false);
					}
					break;

				case joker:
					setJoker(true);
					break;

				case linebreaker:
					break;

				case colreaker:
					break;

				case letterbreaker:
					break;

				default:
					break;
			}
		}
	}

	/**
	 * width sets scaleX, scaleZ and this.width. height sets scaleY, this.height and the pulse range.
	 * Callers must pass them in this order.
	 */
	public LetterSprite(Context context, char letter, LetterAtlas atlas, float width, float height, LetterBoard board)
	{
		super(context);
		// With buffers in use, draw binds vertex data through bindAttributes.
		useBuffers = true;

		this.board = board;

		this.scaleX = width;
		this.scaleY = height;
		this.scaleZ = width;

		// the discard and found effects share the same animated shaders
		int vertexShader = ShaderLoader.loadVertexShader("letterpixelAnimVertexShader",
				R.raw.per_pixel_vertex_shader_multitexture_anim);
		int fragmentShader = ShaderLoader.loadFragmentShader("letterpixelAnimFragmentShader",
				R.raw.per_pixel_fragment_shader_multitexture_anim);
		// If either loader returns -1, the discard and found handles keep no shaders, and
		// initPrograms then skips linking them.
		if (vertexShader != -1 && fragmentShader != -1)
		{
			getHandles(ShaderType.discard).vertexShader = vertexShader;
			getHandles(ShaderType.discard).fragmentShader = fragmentShader;

			getHandles(ShaderType.found).vertexShader = vertexShader;
			getHandles(ShaderType.found).fragmentShader = fragmentShader;
		} else {
			Log.w(TAG, "can't init anim shaders, probably non context set...");
		}

		// Height 0.4 gives a pulse range of 0.8 to 1.2.
		scaleParams = new LetterScale(height);
		scaleParams.scale = width;

		this.letterAtlas = atlas;
		this.mTextureHandle = atlas.backgroundTexture;
		this.letterTextureId = atlas.atlas.textureId;

		this.width = width;
		this.height = height;

		if (letter == '\0')
		{
			int min = 65;
			int max = 91;
			Random random = new Random();
			// nextInt(26) yields 0 to 25, so code is 65 to 90, which is 'A' to 'Z'. isJoker keeps
			// its default false here.
			int code = min + random.nextInt(max - min);
			letter = (char) code;
		}
		else
		{
			String str = "" + letter;
			str = str.toUpperCase(Locale.FRANCE);
			letter = str.charAt(0);
			isJoker = false;
		}

		this.letter = letter;

		// colorCode is an offset from 'A' turned into a color value. 'A' gives 0 and 80, and 'C'
		// gives 2 and 3134.
		int letterCode = letter - 65;
		int colorCode = 1527 * letterCode + 80;
		letterColor = new ColorPalette(colorCode);

		if ((0xff000000 | colorCode) == 0)
			letterColor = new ColorPalette(0xffff00ff);

		// Starting depth, used until a caller moves the sprite.
		this.translateZ = 2;

		glyph = letterAtlas.entryFor(this.letter);

		// Without an entry, texCoord2BufferId stays at its initial -1 and bindAttributes skips the
		// second texture coordinates.
		if (glyph != null)
		{
			this.texCoord2BufferId = glyph.texCoord2BufferId;
			this.colorBufferId = glyph.colorBufferId;
		}

		// Vertex, normal and texture-coordinate buffers all come from the atlas, so every sprite
		// draws the same mesh.
		this.texCoord2Buffer = letterAtlas.texCoord2Buffer;
		normalBufferId = letterAtlas.normalBufferId;
		vertexBufferId = letterAtlas.vertexBufferId;
		texCoordBufferId = letterAtlas.texCoordBufferId;
		vertexCount = letterAtlas.vertexCount;
	}

	/**
	 * Sets height, unlike setUniformScale, which sets width. scaleParams.scale is untouched, so a
	 * later setJoker restores the base scale.
	 */
	public void setScale(float scale)
	{
		this.height = scale;
		this.scaleX = scale;
		this.scaleY = scale;
		this.scaleZ = scale;
	}

	/**
	 * Resets the scale to the base letter scale and marks the letter as a
	 * joker, or as a plain letter when joker is false.
	 * 
	 * @param joker
	 */
	public void setJoker(boolean joker)
	{
		float scale = scaleParams.scale;
		this.scaleX = scale;
		this.scaleY = scale;
		this.scaleZ = scale;

		this.isJoker = joker;
		// Assigns type directly, because setType itself calls setJoker.
		this.type = joker ? LetterType.joker : LetterType.letter;
	}

	@Override
	public void draw(GL10 gl, float[] view, float[] projection, int lightHandle, float[] lightPosition)
	{
		// A space draws nothing at all.
		if (letter == ' ')
			return;

		// Back faces are culled, with counter-clockwise winding as front.
		GLES20.glEnable(GLES20.GL_CULL_FACE);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);

		GLES20.glCullFace(GLES20.GL_BACK);
		GLES20.glFrontFace(GLES20.GL_CCW);

		applyTransform(translateX, translateY, translateZ);

		GLES20.glUseProgram(mProgramHandle);

		// Locations are looked up every frame because setShaderType can switch mProgramHandle
		// between draws.
		mvpMatrixUniform = GLES20.glGetUniformLocation(mProgramHandle, "u_MVPMatrix");
		mvMatrixUniform = GLES20.glGetUniformLocation(mProgramHandle, "u_MVMatrix");
		textureUniform = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture");
		texture2Handle = GLES20.glGetUniformLocation(mProgramHandle, "u_Texture2");
		colorHandle = GLES20.glGetUniformLocation(mProgramHandle, "uniformColor");

		positionAttrib = GLES20.glGetAttribLocation(mProgramHandle, "a_Position");
		colorAttrib = GLES20.glGetAttribLocation(mProgramHandle, "a_Color");
		normalAttrib = GLES20.glGetAttribLocation(mProgramHandle, "a_Normal");
		texCoordAttrib = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoordinate");

		texCoord2Handle = GLES20.glGetAttribLocation(mProgramHandle, "a_TexCoord2");

		lightPosHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_LightPos");
		timeScaleHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_timeScale");
		animColorHandle = GLES20.glGetUniformLocation(mProgramHandle, "u_AnimColor");

		if (shaderType.equals(ShaderType.discard) || shaderType.equals(ShaderType.found))
		{
			long time = System.currentTimeMillis();
			double factor = 0f;

			double elapsed;
			double animLength = 1000;

			// First frame in an animated shader: the start time is stored in cacheKey and the
			// factor is 1.
			if (!shaderState.linked)
			{
				factor = 1f;
				shaderState.cacheKey = time;
				shaderState.linked = true;
				shaderState.dirty = false;
			}
			else if (shaderState.linked)
			{
				// For example, 250 ms after the start the factor is 1 - 250/1000 = 0.75. After
				// 1000 ms the state resets and the standard shader is set for later frames, and
				// dirty forces this frame's factor to 0.
				elapsed = time - shaderState.cacheKey;
				if (elapsed > animLength) {
					shaderState.dirty = true;
					shaderState.linked = false;

					setShaderType(ShaderType.standard);
				} else {
					factor = 1 - elapsed / animLength;
				}
			}

			if (factor < 0f || shaderState.dirty)
				factor = 0f;

			GLES20.glUniform1f(timeScaleHandle, (float) factor);

			// Color comes from the handles of the current shader type, or is white when none is
			// set.
			float[] animColor = getHandles(shaderType).color;

			if (animColor == null) {
				animColor = new float[] { 1f, 1f, 1f, 1f };
			}

			String dbg = "uniform anim color " + animColor;

			// Logs each RGBA component of the animation color at debug level.
			String components = "RGBA";
			int k = 0;
			for (float flt : animColor)
			{
				dbg = components.charAt(k) + " = ";
				Log.d(TAG, dbg + flt);
				k += 1;
			}

			GLES20.glUniform4f(animColorHandle, animColor[0], animColor[1], animColor[2], animColor[3]);
		}

		// char tex
		if (letterTextureId != -1)
		{
			// u_Texture2 samples unit 0, which holds the glyph atlas. u_Texture samples unit 1,
			// which holds the background.
			GLES20.glUniform1i(texture2Handle, 0);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, letterTextureId);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		} else
		{
			Log.e(TAG, "no texture id for chars");
		}

		// background tex
		if (mTextureHandle != -1)
		{
			GLES20.glUniform1i(textureUniform, 1);
			GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextureHandle);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		} else
		{
			Log.e(TAG, "no texture id for background");
		}

		// Palette weights for the letter are used unless setCustomColor turned useDefaultColor
		// off.
		float[] weights = useDefaultColor ? ColorPalette.weightsFor(letter) : customColor;
		GLES20.glUniform4f(colorHandle, weights[0], weights[1], weights[2], weights[3]);

		// The constructor sets useBuffers to true, so bindAttributes is the path taken.
		if (!useBuffers)
		{
			bindClientArrays();
			throw null;
		} else {
			bindAttributes();
		}

		// mvMatrixResult holds view * model and mvpMatrixResult projection * MV.
		Matrix.multiplyMM(mvMatrixResult, 0, view, 0, modelMatrix, 0);
		GLES20.glUniformMatrix4fv(mvMatrixUniform, 1, false, mvMatrixResult, 0);
		Matrix.multiplyMM(mvpMatrixResult, 0, projection, 0, mvMatrixResult, 0);
		GLES20.glUniformMatrix4fv(mvpMatrixUniform, 1, false, mvpMatrixResult, 0);

		// Only the first three components of lightPosition are read.
		GLES20.glUniform3f(lightPosHandle, lightPosition[0], lightPosition[1], lightPosition[2]);

		drawPrimitives();
	}

	/**
	 * -1 means absent. bindAttributes binds a_TexCoord2 only when both the buffer id and the
	 * attribute location are set.
	 */
	public int texCoord2Handle = -1;
	public int texCoord2Buffer = -1;
	public int texCoord2BufferId = -1;
	public int texture2Handle;
	public int colorHandle;
	public int lightPosHandle;
	public int timeScaleHandle;
	public int animColorHandle;

	/**
	 * Relinks the shared standard program, and the discard and found programs when their shaders
	 * loaded. Found is linked from the discard shaders, which the constructor gave the same pair.
	 * These handles belong to the ShadedObject class, so each sprite's call relinks programs that
	 * all sprites share. setShaderType then selects the program for the current type.
	 */
	public void initPrograms(GL10 gl)
	{
		ShaderHandles handles = ShadedObject.standardHandles;
		handles.program = ShaderUtil.linkProgram(handles.vertexShader,
				handles.fragmentShader,
				new String[] { "a_Position", "a_Color", "a_Normal", "a_TexCoordinate", "a_TexCoord2" });

		checkGlError(TAG, "initProgramHandle Letter standard");

		handles = ShadedObject.discardHandles;
		if (handles.vertexShader != -1 && handles.fragmentShader != -1) {
			handles.program = ShaderUtil.linkProgram(handles.vertexShader, handles.fragmentShader,
					new String[] { "a_Position", "a_Color", "a_Normal",
						"a_TexCoordinate", "a_TexCoord2", "u_timeScale" });

			ShadedObject.foundHandles.program = ShaderUtil.linkProgram(ShadedObject.discardHandles.vertexShader,
					ShadedObject.discardHandles.fragmentShader,
					new String[] { "a_Position", "a_Color", "a_Normal",
						"a_TexCoordinate", "a_TexCoord2", "u_timeScale" });
			checkGlError(TAG, "initProgramHandle Letter discard");
		}

		setShaderType(shaderType);
	}

	/**
	 * Switches draw from the palette to these RGBA values.
	 */
	public void setCustomColor(float r, float g, float b, float a)
	{
		customColor = new float[4];
		customColor[0] = r;
		customColor[1] = g;
		customColor[2] = b;
		customColor[3] = a;

		useDefaultColor = false;
	}

	public boolean useDefaultColor = true;

	/**
	 * Binds position (3 floats), normal (3), color (4) and texture coordinates (2) from their
	 * VBOs, each tightly packed from offset 0, then the glyph's second coordinates when present.
	 * Unbinding the array buffer afterwards leaves the recorded pointers in place.
	 */
	@Override
	public void bindAttributes()
	{
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferId);
		GLES20.glEnableVertexAttribArray(positionAttrib);
		GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, normalBufferId);
		GLES20.glEnableVertexAttribArray(normalAttrib);
		GLES20.glVertexAttribPointer(normalAttrib, 3, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, colorBufferId);
		GLES20.glEnableVertexAttribArray(colorAttrib);
		GLES20.glVertexAttribPointer(colorAttrib, 4, GLES20.GL_FLOAT, false, 0, 0);

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoordBufferId);
		GLES20.glEnableVertexAttribArray(texCoordAttrib);
		GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, 0);

		if (texCoord2BufferId != -1 && texCoord2Handle != -1)
		{
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, texCoord2BufferId);
			GLES20.glEnableVertexAttribArray(texCoord2Handle);
			GLES20.glVertexAttribPointer(texCoord2Handle, 2, GLES20.GL_FLOAT, false, 0, 0);
		}

		// unbind buffers
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
	}

	/**
	 * Client-side vertex arrays; this path ends by throwing.
	 */
	@Override
	public void bindClientArrays()
	{
		vertexBuffer.position(0);
		GLES20.glVertexAttribPointer(positionAttrib, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		GLES20.glEnableVertexAttribArray(positionAttrib);

		colorBuffer.position(0);
		GLES20.glVertexAttribPointer(colorAttrib, 4, GLES20.GL_FLOAT, false, 0, colorBuffer);
		GLES20.glEnableVertexAttribArray(colorAttrib);

		normalBuffer.position(0);
		GLES20.glVertexAttribPointer(normalAttrib, 3, GLES20.GL_FLOAT, false, 0, normalBuffer);
		GLES20.glEnableVertexAttribArray(normalAttrib);

		texCoordBuffer.position(0);
		GLES20.glVertexAttribPointer(texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glEnableVertexAttribArray(texCoordAttrib);

		throw null;
	}

	/**
	 * Sets width, unlike setScale, which sets height.
	 */
	public void setUniformScale(float scale)
	{
		this.width = scale;
		this.scaleX = scale;
		this.scaleY = scale;
		this.scaleZ = scale;
	}

	/**
	 * Builds the model matrix from translation, scale and rotation.
	 * 
	 * @param translateX
	 * @param translateY
	 * @param translateZ
	 */
	public void applyTransform(float translateX, float translateY, float translateZ)
	{
		Matrix.setIdentityM(modelMatrix, 0);
		Matrix.translateM(modelMatrix, 0, translateX, translateY, translateZ);
		Matrix.scaleM(modelMatrix, 0, scaleX, scaleY, scaleZ);

		Matrix.rotateM(modelMatrix, 0, rotationX, 1, 0, 0);
		Matrix.rotateM(modelMatrix, 0, rotationY, 0, 1, 0);
		Matrix.rotateM(modelMatrix, 0, rotationZ, 0, 0, 1);
	}

	/**
	 * Characters that are not letters are ignored. Any exception from applyLetter is logged and
	 * not rethrown.
	 */
	public void changeLetterSafely(char letter)
	{
		try {
			if (Character.isLetter(letter))
				applyLetter(letter);
		} catch (Exception e) {
			String msg = "changeLetter exception" + e.getLocalizedMessage();
			Log.e(TAG, msg);
		}
	}

	/**
	 * Has no try block and no filter beyond applyLetter's own check.
	 */
	public void setLetter(char letter)
	{
		applyLetter(letter);
	}

	/**
	 * Replaces the displayed letter and its glyph, falling back to 'Z' when
	 * the atlas has no entry for it.
	 * @param letter
	 */
	public void applyLetter(char letter)
	{
		// A repeat of the current letter, or a character that is neither a letter nor a digit,
		// does nothing. No upper-casing happens here, unlike in the constructor.
		if (letter != this.letter && (Character.isLetter(letter) || Character.isDigit(letter)))
		{
			this.letter = letter;
			glyph = letterAtlas.entryFor(this.letter);

			if (glyph == null) {
				glyph = letterAtlas.entryFor('Z');
			}

			// Only the second texture coordinates change. colorBufferId keeps the value set for
			// the constructor's letter.
			this.texCoord2BufferId = glyph.texCoord2BufferId;
		}
	}
}
