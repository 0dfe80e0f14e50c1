/* The depth attachment receives the depth. For a colour target the depth is
   also written to red; green/blue carry the texture coordinates (debug view). */
precision mediump float;

varying vec2 v_TextureCoords;

void main()
{
    gl_FragColor = vec4(gl_FragCoord.z, v_TextureCoords, 1.0);
}
