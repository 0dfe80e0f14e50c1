/* Per-pixel diffuse lighting of a textured, vertex-coloured surface. */
precision mediump float;

uniform sampler2D u_Texture;

varying vec4 v_Color;
varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;

void main()
{
    float diffuse = max(dot(normalize(v_Normal), normalize(v_LightVec)), 0.0);
    float light = 0.3 + 0.7 * diffuse;
    vec4 color = texture2D(u_Texture, v_TexCoordinate) * v_Color;
    gl_FragColor = vec4(color.rgb * light, color.a);
}
