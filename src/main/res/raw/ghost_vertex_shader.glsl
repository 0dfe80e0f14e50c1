/* Ghost grid (GameScene, GL_LINE_STRIP). GameScene sends the light to uniform
   location 0, so u_LightPos is declared first; unset it is the camera. */
uniform vec3 u_LightPos;
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;

attribute vec4 a_Position;
attribute vec3 a_Normal;

varying float v_Light;

void main()
{
    vec3 position = vec3(u_MVMatrix * a_Position);
    vec3 normal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));
    float diffuse = abs(dot(normal, normalize(u_LightPos - position)));
    v_Light = 0.5 + 0.5 * diffuse;
    gl_Position = u_MVPMatrix * a_Position;
}
