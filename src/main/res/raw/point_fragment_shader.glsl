/* Round, warm-white point sprite that fades towards its rim. */
precision mediump float;

void main()
{
    vec2 c = gl_PointCoord - vec2(0.5);
    float r2 = dot(c, c);
    if (r2 > 0.25) discard;
    gl_FragColor = vec4(1.0, 0.95, 0.8, 1.0 - 4.0 * r2);
}
