// GPU stand-in: the GL10 handed to the renderer callbacks; each call goes to the GLES20 method of the same signature (see ShadowGLES20), any other call does nothing.
package gpu;

import android.opengl.GLES20;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

public class StubGL10 {

    public static GL10 create() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0]
                                : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "StubGL10";
                    }
                    Method same;
                    try {
                        same = GLES20.class.getMethod(method.getName(), method.getParameterTypes());
                    } catch (NoSuchMethodException e) {
                        return null;
                    }
                    return same.invoke(null, args);
                });
    }
}
