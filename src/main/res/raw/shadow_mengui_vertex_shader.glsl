/* Shadow depth pass: position in light clip space. */
uniform mat4 mvpMatrix;

attribute vec3 in_position;
attribute vec2 in_textureCoords;

varying vec2 v_TextureCoords;

void main()
{
    v_TextureCoords = in_textureCoords;
    gl_Position = mvpMatrix * vec4(in_position, 1.0);
}
