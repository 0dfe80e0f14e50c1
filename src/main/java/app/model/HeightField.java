/*
 * Builds a 32 × 32 vertex grid over a 10 × 10 square bent into a downward paraboloid, with
 * analytic normals. The interleaved vertices and a triangle-strip index list are uploaded to GL
 * buffer objects in the constructor. bindAttributes points position, normal and color attributes
 * into that one buffer, and drawPrimitives issues one indexed strip draw. The constructor makes GL
 * calls, so it needs a current GL context on the calling thread. If buffer creation fails, it logs
 * and throws a NullPointerException.
 */
package app.model;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

public class HeightField extends RenderNode
{
	
	/**
	 * One buffer name each, filled by glGenBuffers; 0 means no buffer was generated.
	 */
	public final int vertexBufferIds[] = new int[1];
	public final int indexBufferIds[] = new int[1];
	/**
	 * For 32 rows and columns this is 2·31·32 + 2·30 = 2044.
	 */
	public int indexCount;

	public HeightField(Context context)
	{
		super(context);

		this.useBuffers = true;
		final int rows = 32;
		final int cols = 32;
		float tangentU[] = new float[3];
		float tangentV[] = new float[3];
		float normal[] = new float[3];
		float radius = 10.0f;

		// Generate vertices: position, normal, texture coordinates and two constant values
		float[] vertices = new float[rows * cols * 10];
		int k = 0;
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < cols; col++) {
				// u and v run from 0 to 1. v is flipped, so row 0 has v = 1 and z = +5, and x runs
				// from -5 to +5 across the columns.
				float u = ((float)col / (cols - 1));
				float v = 1.0f - ((float)row / (rows - 1));
				float x = -radius / 2.0f + u * radius;
				float z = -radius / 2.0f + v * radius;
				// y = -(x² + z²) / radius; at the corner x = z = 5 this is -(25 + 25) / 10 = -5.
				float y = -((x * x + z * z) / radius);
				vertices[k++] = x;
				vertices[k++] = y;
				vertices[k++] = z;

				// Compute normal
				tangentU[0] = 1.0f;
				tangentU[1] = -2.0f * x / radius;
				tangentU[2] = 0.0f;
				tangentV[0] = 0.0f;
				tangentV[1] = 2.0f * z / radius;
				tangentV[2] = -1.0f;
				// This yields (2x/r, 1, 2z/r), so the length is at least 1 and never zero; at the
				// corner x = z = -5 it is (-1, 1, -1) / √3.
				normal[0] = tangentU[1] * tangentV[2] - tangentU[2] * tangentV[1];
				normal[1] = tangentU[2] * tangentV[0] - tangentU[0] * tangentV[2];
				normal[2] = tangentU[0] * tangentV[1] - tangentU[1] * tangentV[0];
				float length = Matrix.length(normal[0], normal[1], normal[2]);
				vertices[k++] = normal[0] / length;
				vertices[k++] = normal[1] / length;
				vertices[k++] = normal[2] / length;
				vertices[k++] = u;
				vertices[k++] = v;
				vertices[k++] = 0.5f;
				vertices[k++] = 1.0f;
			}
		}
		// Generate indices for a triangle strip with degenerate joins between rows
		short indices[] = new short[2 * (rows - 1) * cols + 2 * (rows - 2)];
		k = 0;
		for (int row = 0; row < rows - 1; row++) {
			if (row > 0) {
				// The repeated first index here and the repeated last index below make zero-area
				// triangles that join rows into one strip, giving …31, 63, 63, 32, 32, 64…. The
				// row stride is written as row * rows, which equals the per-row vertex count only
				// because rows == cols. The largest index, 1023, fits in a short.
				indices[k++] = (short)(row * rows);
			}
			for (int col = 0; col < cols; col++) {
				indices[k++] = (short)(row * rows + col);
				indices[k++] = (short)((row + 1) * rows + col);
			}
			if (row < rows - 2) {
				indices[k++] = (short)((row + 1) * rows + (cols - 1));
			}
		}
		// Create new VBOs
		try {
			indexCount = indices.length;

			// Fill the vertex data buffer
			FloatBuffer vertexBuffer = ByteBuffer.allocateDirect(vertices.length * 4)
					.order(ByteOrder.nativeOrder()).asFloatBuffer();
			// position(0) rewinds the buffer so glBufferData reads from its start.
			vertexBuffer.put(vertices).position(0);

			// Fill the index data buffer
			ShortBuffer indexBuffer = ByteBuffer.allocateDirect(indices.length * 2)
					.order(ByteOrder.nativeOrder()).asShortBuffer();
			indexBuffer.put(indices).position(0);

			GLES20.glGenBuffers(1, vertexBufferIds, 0);
			GLES20.glGenBuffers(1, indexBufferIds, 0);

			// Upload vertex and index data to GPU
			if (vertexBufferIds[0] > 0 && indexBufferIds[0] > 0) {
				GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
				// Sizes are in bytes: 10240 floats · 4 = 40960 and 2044 shorts · 2 = 4088.
				GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertexBuffer.capacity() * 4,
						vertexBuffer, GLES20.GL_STATIC_DRAW);
				GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);
				GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBuffer.capacity() * 2,
						indexBuffer, GLES20.GL_STATIC_DRAW);
			} else {
				// This throws a NullPointerException, which the catch below logs before throwing
				// another one out of the constructor.
				throw null;
			}
			// Unbinding matters because, while GL_ARRAY_BUFFER is bound, glVertexAttribPointer
			// treats its pointer as an offset into that buffer, which would break client-array
			// draws by other nodes.
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
			GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
		} catch (Throwable t) {
			Log.w("HeightField", t);
			t.getLocalizedMessage();
			throw null;
		}
	}

	@Override

	public void drawPrimitives()
	{
		// bindAttributes binds only the array buffer, so the element buffer is bound here; the
		// final 0 is a byte offset into it.
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, indexBufferIds[0]);
		GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, indexCount, GLES20.GL_UNSIGNED_SHORT, 0);


		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	@Override
	public void loadProgram()
	{
		super.loadProgram();

	}

	@Override
	public void draw(GL10 gl, float[] viewMatrix, float[] projectionMatrix, int lightHandle, float[] lightPosition)
	{
		// Depth testing is switched on before each draw and left on afterwards.
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);


		super.draw(gl, viewMatrix, projectionMatrix, lightHandle, lightPosition);
	}


	@Override
	public void bindAttributes()
	{
		// The stride is 40 bytes, with normals at byte 12 and color at byte 24, so the color
		// attribute reads u, v, 0.5 and 1. Nothing is bound if either buffer was not created.
		if (vertexBufferIds[0] >0 && indexBufferIds[0] > 0) {
			GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBufferIds[0]);
			GLES20.glVertexAttribPointer(this.positionAttrib, 3, GLES20.GL_FLOAT, false, 10 * 4, 0);
			GLES20.glEnableVertexAttribArray(this.positionAttrib);
			GLES20.glVertexAttribPointer(this.normalAttrib, 3, GLES20.GL_FLOAT, false, 10 * 4, 3 * 4);
			GLES20.glEnableVertexAttribArray(this.normalAttrib);
			GLES20.glVertexAttribPointer(this.colorAttrib,4 , GLES20.GL_FLOAT, false, 10 * 4, 6 * 4);
			GLES20.glEnableVertexAttribArray(colorAttrib);
		}
	}

}
