/* As per_pixel_fragment_shader_multitexture, then flashed towards
   u_AnimColor by the animation factor (full at the start, none at the end). */
precision mediump float;

uniform sampler2D u_Texture;
uniform sampler2D u_Texture2;
uniform vec4 uniformColor;
uniform vec4 u_AnimColor;

varying vec4 v_Color;
varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;
varying vec2 v_TexCoord2;
varying float v_Flash;

void main()
{
    float diffuse = max(dot(normalize(v_Normal), normalize(v_LightVec)), 0.0);
    float light = 0.4 + 0.6 * diffuse;
    vec4 background = texture2D(u_Texture, v_TexCoordinate) * uniformColor;
    vec4 glyph = texture2D(u_Texture2, v_TexCoord2) * v_Color;
    vec4 color = mix(background, glyph, glyph.a);
    vec3 lit = mix(color.rgb * light, u_AnimColor.rgb, v_Flash * u_AnimColor.a);
    gl_FragColor = vec4(lit, color.a);
}
