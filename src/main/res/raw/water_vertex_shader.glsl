/* Water plane: the 2D quad position lies in the XZ plane of the model.
   Clip-space position is kept for projective texture lookups. */
uniform mat4 projectionMatrix;
uniform mat4 viewMatrix;
uniform mat4 modelMatrix;
uniform vec3 cameraPosition;
uniform vec3 lightPosition;

attribute vec2 position;

varying vec4 v_ClipSpace;
varying vec2 v_TexCoords;
varying vec3 v_ToCamera;
varying vec3 v_FromLight;

void main()
{
    vec4 world = modelMatrix * vec4(position.x, 0.0, position.y, 1.0);
    v_ClipSpace = projectionMatrix * viewMatrix * world;
    v_TexCoords = (position * 0.5 + 0.5) * 6.0;
    v_ToCamera = cameraPosition - world.xyz;
    v_FromLight = world.xyz - lightPosition;
    gl_Position = v_ClipSpace;
}
