/*
 * Lets each object switch among three static ShaderHandles sets (standard, discard and found),
 * each holding shader ids, a program handle and a color. setShaderType copies the chosen set's ids
 * and program into the fields RenderNode draws with. Because the sets are static, changing them
 * affects every ShadedObject.
 */
package app.model;

import android.content.Context;
import android.util.Log;

import app.game2.GameOptions;

public abstract class ShadedObject extends RenderNode {
    public static final String TAG = ShadedObject.class.getName();

    public ShaderState shaderState;
    public ShaderType shaderType = ShaderType.standard;
    public boolean initialized = false;

    public void setFragmentShader(int fragmentShader )
    {
        // Always writes to the standard set, whatever this object's shaderType; objects pick the
        // new id up at their next setShaderType that actually switches.
        ShaderHandles handles = getHandles(ShaderType.standard);
        handles.fragmentShader = fragmentShader;
    }
    public enum ShaderType {
        standard,
        discard,
        found
    }
    public void setVertexShader(int vertexShader)
    {
        ShaderHandles handles = getHandles(ShaderType.standard);
        handles.vertexShader = vertexShader;
    }
    /**
     * -1 marks an id or program that has not been set.
     */
    public static class ShaderHandles {

        public int vertexShader = -1;
        public int fragmentShader = -1;
        public int program = -1;
        public float color[];
    }

    public static class ShaderState {
        public boolean linked = false;
        public long cacheKey = -1;
        public boolean dirty = false;

        public ShaderState(ShaderHandles defaults) {


        }
    }
    public static ShaderHandles standardHandles = new ShaderHandles();

    static {
        // RGBA; standard is red, discard magenta-pink and found pale yellow.
        standardHandles.color = new float[]{1f, 0f, 0f, 1f};
    }

    public static ShaderHandles discardHandles = new ShaderHandles();

    static {
        discardHandles.color = new float[]{1f, 0f, .5f, 1f};
    }

    public static ShaderHandles foundHandles = new ShaderHandles();

    static {
        foundHandles.color = new float[]{1f, 1f, .5f, 1f};
    }

    public ShaderHandles getHandles(ShaderType type) {
        switch (type) {
            case standard:
                return standardHandles;

            case discard:
                return discardHandles;

            case found:
                return foundHandles;
        }

        // The switch covers all three types, so this return exists only to satisfy the compiler.
        return standardHandles;
    }

    public ShadedObject(Context context) {
        super(context);
    }
    public boolean setShaderType(ShaderType type) {
        if (GameOptions.verboseLogging) Log.d(TAG,"setting shaderTyp = "+type.name() + " old type is "+shaderType.name());
        // shaderState is created on the first call.
        if (shaderState == null) this.shaderState = new ShaderState(getHandles(type));

        // The first call always proceeds because initialized is false. Later calls with the same
        // type return false: a new object calling with standard twice gets true, then false.
        if (type == shaderType && initialized) {
            if (GameOptions.verboseLogging) Log.d(TAG,"no change... ");
            return false;
        }

        shaderType = type;
        ShaderHandles handles = getHandles(type);
       fragmentShaderId = handles.fragmentShader;
        vertexShaderId = handles.vertexShader;
        mProgramHandle = handles.program;
        if (GameOptions.verboseLogging) Log.d(TAG,"init shaders : vertex = "+vertexShaderId+" fragment = "+fragmentShaderId);
        // Missing shader ids log a warning with a stack trace, and a missing program logs an
        // error. Either way the ids are copied and the call still returns true.
        if (vertexShaderId != -1 && fragmentShaderId != -1)
        {

            if (mProgramHandle == -1) {
                Log.e(TAG,"mProgramHandle null for shader type : "+ type.name());

            }
        }
        else {
            Log.w(TAG,"Shader init error", new Throwable());
        }
        this.initialized = true;
        return true;
    }
}
