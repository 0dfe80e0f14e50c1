/* Mesh drawer, meshes without normals: the mesh colour (u_Color). */
precision mediump float;

uniform vec4 u_Color;

void main(){
    gl_FragColor = u_Color;
}
