/* Translucent smoke for the letter trails: a pale tint of the vertex colour.
   The texture only modulates opacity (its alpha), so an unset texture unit
   cannot turn the smoke black. */
precision mediump float;

uniform sampler2D u_Texture;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
varying float v_Shade;

void main()
{
    float grain = texture2D(u_Texture, v_TexCoordinate).a;
    vec3 smoke = mix(vec3(0.8), v_Color.rgb, 0.5) * v_Shade;
    gl_FragColor = vec4(smoke, v_Color.a * 0.6 * (0.5 + 0.5 * grain));
}
