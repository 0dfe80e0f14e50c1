/* Mesh drawer, meshes with normals: diffuse light from u_LightPos (eye space). */
uniform mat4 u_MVPMatrix;
uniform mat4 u_MVMatrix;
uniform vec3 u_LightPos;

attribute vec4 a_Position;
attribute vec3 a_Normal;

varying float v_Diffuse;

void main(){
    vec3 position = vec3(u_MVMatrix * a_Position);
    vec3 normal = normalize(vec3(u_MVMatrix * vec4(a_Normal, 0.0)));
    v_Diffuse = max(dot(normal, normalize(u_LightPos - position)), 0.2);
    gl_Position = u_MVPMatrix * a_Position;
}
