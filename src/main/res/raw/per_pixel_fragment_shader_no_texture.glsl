/* Per-pixel diffuse lighting of a vertex-coloured surface, no texture.
   The texture coordinates only give a soft vignette towards the edges. */
precision mediump float;

varying vec4 v_Color;
varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;

void main()
{
    float diffuse = max(dot(normalize(v_Normal), normalize(v_LightVec)), 0.0);
    float light = 0.3 + 0.7 * diffuse;
    float vignette = 1.0 - 0.3 * length(v_TexCoordinate - vec2(0.5));
    gl_FragColor = vec4(v_Color.rgb * light * vignette, v_Color.a);
}
