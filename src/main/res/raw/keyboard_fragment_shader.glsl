/* Keyboard keys: atlas cell times the key colour, slightly see-through. */
precision mediump float;

uniform sampler2D u_Texture;

varying vec4 v_Color;
varying vec2 v_TexCoordinate;
varying float v_Shade;

void main()
{
    vec4 tex = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(tex.rgb * v_Color.rgb * v_Shade, tex.a * v_Color.a * 0.85);
}
