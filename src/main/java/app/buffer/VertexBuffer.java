/*
 * Vertex buffer type, constructed either with no arguments or from an x, y, z triple.
 */
package app.buffer;

import java.nio.FloatBuffer;

public class VertexBuffer {

    public VertexBuffer() {
        FloatBuffer.allocate(3);
    }

    public VertexBuffer(float x, float y, float z) {
        FloatBuffer.allocate(3);
    }


}
