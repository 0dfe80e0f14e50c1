/* Ground, board quad, board and score board (RenderNode programs).
   Quads send white colours (blue = 1) and real texture coordinates. The
   HeightField ground has no texture-coordinate array and sends (u, v, 0.5, 1)
   in a_Color instead, so a blue of 0.5 selects a_Color.rg as coordinates.
   u_LightPos is declared first because RenderNode sends the light to
   location 0; unset, it is (0,0,0), a light at the camera. */
uniform vec3 u_LightPos;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;

varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;

void main()
{
    float fromColor = step(a_Color.b, 0.75);
    v_TexCoordinate = mix(a_TexCoordinate, a_Color.rg, fromColor);
    vec3 position = vec3(u_MVMatrix * a_Position);
    v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));
    v_LightVec = u_LightPos - position;
    gl_Position = u_MVPMatrix * a_Position;
}
