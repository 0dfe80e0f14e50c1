/* Skybox: texture times vertex colour, no light. Faces seen edge-on are
   dimmed slightly (facing ratio from the eye-space normal). */
precision mediump float;

uniform sampler2D u_Texture;

varying vec4 v_Color;
varying vec3 v_Normal;
varying vec2 v_TexCoordinate;

void main()
{
    float facing = mix(0.85, 1.0, abs(normalize(v_Normal).z));
    vec4 color = texture2D(u_Texture, v_TexCoordinate) * v_Color;
    gl_FragColor = vec4(color.rgb * facing, color.a);
}
