/* Mesh drawer, meshes with normals: the mesh colour (u_Color) times the diffuse light. */
precision mediump float;

uniform vec4 u_Color;

varying float v_Diffuse;

void main(){
    gl_FragColor = vec4(u_Color.rgb * v_Diffuse, u_Color.a);
}
