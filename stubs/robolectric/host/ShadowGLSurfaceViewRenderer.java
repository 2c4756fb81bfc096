// Stand-in for the GPU under Robolectric: GLSurfaceView runs its renderer's callbacks and queued events on the main looper.
package robolectric.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Robolectric's GLSurfaceView starts a GL thread that never gets a surface, so its renderer never
 * draws. Under this shadow no GL thread starts: the surface exists once the engine's holder
 * reports it, or once the view is laid out; the renderer is then created, sized and drawn on the
 * main looper, on request or every 16 ms in continuous mode, and queued events run there too.
 * GLES20 calls do nothing under Robolectric, so frames draw nothing.
 */
@Implements(GLSurfaceView.class)
public class ShadowGLSurfaceViewRenderer extends ShadowSurfaceView {
    private static final long FRAME_MILLIS = 16;
    private static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
            new Class<?>[] {GL10.class}, (proxy, method, args) -> defaultValue(method.getReturnType()));
    private static final EGLConfig CONFIG = new EGLConfig() {};

    @RealObject private GLSurfaceView glSurfaceView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GLSurfaceView.Renderer renderer;
    private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
    private boolean hasSurface;
    private boolean isRendererCreated;
    private boolean isSizeChanged;
    private boolean isPaused;
    private boolean isDrawScheduled;
    private int width;
    private int height;

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        glSurfaceView.addOnLayoutChangeListener((v, left, top, right, bottom, l, t, r, b) -> {
            if (!hasSurface) {
                surfaceCreated(null);
            }
            if (right - left != width || bottom - top != height) {
                surfaceChanged(null, 0, right - left, bottom - top);
            }
        });
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        isRendererCreated = false;
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        this.width = width;
        this.height = height;
        isSizeChanged = true;
        requestRender();
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    @Implementation
    protected void surfaceRedrawNeeded(SurfaceHolder holder) {
        requestRender();
    }

    @Implementation
    protected void surfaceRedrawNeededAsync(SurfaceHolder holder, Runnable finishDrawing) {
        requestRender();
        mainHandler.post(finishDrawing);
    }

    @Implementation
    protected void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY) {
            requestRender();
        }
    }

    @Implementation
    protected int getRenderMode() {
        return renderMode;
    }

    @Implementation
    protected void requestRender() {
        if (!isDrawScheduled) {
            isDrawScheduled = true;
            mainHandler.post(this::drawFrame);
        }
    }

    @Implementation
    protected void queueEvent(Runnable event) {
        mainHandler.post(event);
    }

    @Implementation
    protected void onPause() {
        isPaused = true;
    }

    @Implementation
    protected void onResume() {
        isPaused = false;
        requestRender();
    }

    private void drawFrame() {
        isDrawScheduled = false;
        if (renderer == null || !hasSurface || isPaused) {
            return;
        }
        if (!isRendererCreated) {
            isRendererCreated = true;
            renderer.onSurfaceCreated(GL, CONFIG);
        }
        if (isSizeChanged) {
            isSizeChanged = false;
            renderer.onSurfaceChanged(GL, width, height);
        }
        renderer.onDrawFrame(GL);
        if (renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY && !isDrawScheduled) {
            isDrawScheduled = true;
            mainHandler.postDelayed(this::drawFrame, FRAME_MILLIS);
        }
    }

    private static Object defaultValue(Class<?> type) {
        return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
