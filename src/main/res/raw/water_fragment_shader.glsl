/* Water surface: reflection and refraction (screen-space lookups distorted by
   the scrolling dudv map) mixed by a Fresnel term from the normal map, a
   specular highlight in lightColour, and softer alpha where the refracted
   scene (depthMap) is close behind the surface. */
precision mediump float;

uniform sampler2D reflectionTexture;
uniform sampler2D refractionTexture;
uniform sampler2D dudvMap;
uniform sampler2D normalMap;
uniform sampler2D depthMap;
uniform float moveFactor;
uniform vec3 lightColour;

varying vec4 v_ClipSpace;
varying vec2 v_TexCoords;
varying vec3 v_ToCamera;
varying vec3 v_FromLight;

void main()
{
    vec2 ndc = v_ClipSpace.xy / v_ClipSpace.w * 0.5 + 0.5;
    vec2 moving = vec2(v_TexCoords.x + moveFactor, v_TexCoords.y);
    vec2 distortion = (texture2D(dudvMap, moving).rg * 2.0 - 1.0) * 0.02;

    vec2 refractUV = clamp(ndc + distortion, 0.001, 0.999);
    vec2 reflectUV = clamp(vec2(ndc.x, 1.0 - ndc.y) + distortion, 0.001, 0.999);
    vec4 reflection = texture2D(reflectionTexture, reflectUV);
    vec4 refraction = texture2D(refractionTexture, refractUV);

    vec4 n = texture2D(normalMap, moving + distortion);
    vec3 normal = normalize(vec3(n.r * 2.0 - 1.0, n.b * 3.0, n.g * 2.0 - 1.0));
    vec3 view = normalize(v_ToCamera);
    float fresnel = clamp(dot(view, normal), 0.0, 1.0);

    float depthFade = clamp((texture2D(depthMap, refractUV).r - gl_FragCoord.z) * 100.0, 0.0, 1.0);
    vec3 reflected = reflect(normalize(v_FromLight), normal);
    float specular = pow(max(dot(reflected, view), 0.0), 20.0) * 0.5 * depthFade;

    vec4 color = mix(reflection, refraction, fresnel);
    color = mix(color, vec4(0.0, 0.3, 0.5, 1.0), 0.2);
    gl_FragColor = vec4(color.rgb + lightColour * specular, mix(0.6, 1.0, depthFade));
}
