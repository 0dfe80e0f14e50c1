/* Per-pixel lighting, vertex stage (RenderNode programs: plane, skybox).
   Everything is in eye space. RenderNode sends the light to uniform location 0,
   so u_LightPos is declared first; if it is never set it stays (0,0,0),
   i.e. a light at the camera. */
uniform vec3 u_LightPos;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

attribute vec4 a_Position;
attribute vec4 a_Color;
attribute vec3 a_Normal;
attribute vec2 a_TexCoordinate;

varying vec4 v_Color;
varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;

void main()
{
    vec3 position = vec3(u_MVMatrix * a_Position);
    v_Normal = vec3(u_MVMatrix * vec4(a_Normal, 0.0));
    v_LightVec = u_LightPos - position;
    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * a_Position;
}
