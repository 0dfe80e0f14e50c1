/* Glyph (u_Texture2, unit 0, tinted by the vertex colour) laid over the
   background (u_Texture, unit 1, tinted by uniformColor), blended by the
   glyph alpha, then lit per pixel. */
precision mediump float;

uniform sampler2D u_Texture;
uniform sampler2D u_Texture2;
uniform vec4 uniformColor;

varying vec4 v_Color;
varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;
varying vec2 v_TexCoord2;

void main()
{
    float diffuse = max(dot(normalize(v_Normal), normalize(v_LightVec)), 0.0);
    float light = 0.4 + 0.6 * diffuse;
    vec4 background = texture2D(u_Texture, v_TexCoordinate) * uniformColor;
    vec4 glyph = texture2D(u_Texture2, v_TexCoord2) * v_Color;
    vec4 color = mix(background, glyph, glyph.a);
    gl_FragColor = vec4(color.rgb * light, color.a);
}
