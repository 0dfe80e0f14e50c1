/* Textured surface with gentle per-pixel diffuse light (boards stay readable). */
precision mediump float;

uniform sampler2D u_Texture;

varying vec3 v_Normal;
varying vec3 v_LightVec;
varying vec2 v_TexCoordinate;

void main()
{
    float diffuse = max(dot(normalize(v_Normal), normalize(v_LightVec)), 0.0);
    vec4 color = texture2D(u_Texture, v_TexCoordinate);
    gl_FragColor = vec4(color.rgb * (0.6 + 0.4 * diffuse), color.a);
}
