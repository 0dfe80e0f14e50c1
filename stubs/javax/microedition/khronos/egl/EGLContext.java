// GPU stand-in: replaces javax.microedition.khronos.egl.EGLContext on the test class path (Robolectric leaves javax.* to the plain class loader, so no shadow reaches it); its EGL has one context, current as on GLSurfaceView's thread during the renderer callbacks.
package javax.microedition.khronos.egl;

import com.google.android.gles_jni.EGLContextImpl;

import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL;

public abstract class EGLContext {

    private static final EGLContext CURRENT = new EGLContextImpl(1);

    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(EGL10.class.getClassLoader(),
            new Class<?>[]{EGL10.class},
            (proxy, method, args) -> method.getName().equals("eglGetCurrentContext") ? CURRENT : null);

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();
}
