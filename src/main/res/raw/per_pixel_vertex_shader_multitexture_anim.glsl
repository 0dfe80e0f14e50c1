/* Letter tiles during the discard/found animation. u_timeScale falls from 1
   to 0 over the animation: the tile starts 25% larger and shrinks back, and
   v_Flash carries the factor to the fragment stage. */
uniform vec3 u_LightPos;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform float u_timeScale;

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
varying float v_Flash;

void main()
{
    vec4 p = vec4(a_Position.xyz * (1.0 + 0.25 * u_timeScale), a_Position.w);
    vec3 position = vec3(u_MVMatrix * p);
    v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));
    v_LightVec = u_LightPos - position;
    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate;
    v_TexCoord2 = a_TexCoord2;
    v_Flash = clamp(u_timeScale, 0.0, 1.0);
    gl_Position = u_MVPMatrix * p;
}
