/* Same interface as per_pixel_vertex_shader, with a small static ripple:
   the surface is displaced along Y and the normal tilted to match. */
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
    vec4 p = a_Position;
    p.y += 0.05 * sin(p.x * 4.0) * cos(p.z * 4.0);
    vec3 n = a_Normal + vec3(-0.2 * cos(p.x * 4.0), 0.0, 0.2 * sin(p.z * 4.0));
    vec3 position = vec3(u_MVMatrix * p);
    v_Normal = vec3(u_MVMatrix * vec4(n, 0.0));
    v_LightVec = u_LightPos - position;
    v_Color = a_Color;
    v_TexCoordinate = a_TexCoordinate;
    gl_Position = u_MVPMatrix * p;
}
