// GPU stand-in: replaces the platform's EGLContextImpl on the test class path (EGL10.EGL_NO_CONTEXT is one); it keeps the context handle and hands out a StubGL10 instead of the native GLImpl, whose natives can't load here.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

import gpu.StubGL10;

public class EGLContextImpl extends EGLContext {

    long mEGLContext;

    public EGLContextImpl(long ctx) {
        mEGLContext = ctx;
    }

    @Override
    public GL getGL() {
        return StubGL10.create();
    }
}
