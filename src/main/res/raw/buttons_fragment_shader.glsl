/* Atlas cell of the button texture, lightly tinted by the button colour. */
precision mediump float;

uniform sampler2D u_Texture;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
varying float v_Shade;

void main()
{
    vec4 tex = texture2D(u_Texture, v_TexCoordinate);
    vec3 tint = mix(vec3(1.0), v_Color.rgb, 0.35);
    gl_FragColor = vec4(tex.rgb * tint * v_Shade, tex.a * v_Color.a);
}
