/* HUD buttons and keyboard keys (ButtonRenderer). The colour buffer holds
   a, r, g, b per vertex, so it is reordered to r, g, b, a here. The normal
   gives a slight shade when a button is seen at an angle. */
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
    v_Color = a_Color.yzwx;
    v_Shade = 0.75 + 0.25 * min(abs((u_MVMatrix * vec4(a_Normal, 0.0)).z), 1.0);
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * a_Position;
}
