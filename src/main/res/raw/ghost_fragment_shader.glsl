/* Semi-transparent tint in uniformColor. */
precision mediump float;

uniform vec4 uniformColor;

varying float v_Light;

void main()
{
    gl_FragColor = vec4(uniformColor.rgb * v_Light, uniformColor.a * 0.5);
}
