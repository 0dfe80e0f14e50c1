/* Shared by the light point sprite (only a_Position and u_MVPMatrix are set;
   the other inputs keep their defaults) and the smoke trails (RenderNode).
   Point size shrinks with eye distance; normalize() is avoided because the
   point program gets a zero normal. */
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
varying float v_Shade;

void main()
{
    float distance = length(vec3(u_MVMatrix * a_Position));
    gl_PointSize = clamp(60.0 / (1.0 + distance), 4.0, 32.0);
    v_Shade = 0.7 + 0.3 * min(abs((u_MVMatrix * vec4(a_Normal, 0.0)).z), 1.0);
    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * a_Position;
}
