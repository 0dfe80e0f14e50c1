/* Letter tiles (LetterSprite, standard): background texture coordinates in
   a_TexCoordinate, glyph-atlas coordinates in a_TexCoord2, lit per pixel in
   eye space from u_LightPos. */
uniform vec3 u_LightPos;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;
attribute vec2 a_TexCoord2;

varying vec4 v_Color;
varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;
varying vec2 v_TexCoord2;

void main()
{
    vec3 position = vec3(u_MVMatrix * a_Position);
    v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));
    v_LightVec = u_LightPos - position;
    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate;
    v_TexCoord2 = a_TexCoord2;
    gl_Position = u_MVPMatrix * a_Position;
}
