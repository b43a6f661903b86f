/*
 * Wraps the native present library behind static methods. start passes the fullscreen flag and a
 * socket name to native code. If native code reports it is running, start hooks a SurfaceHolder so
 * that each surface creation or destruction is forwarded as a native surface or null. start,
 * setSurface and stop share the class lock, and only one holder is attached at a time; stop
 * detaches it and shuts the native side down.
 */
package ro.cymerel.fexdroid;

import android.view.Surface;
import android.view.SurfaceHolder;

/** JNI bridge to the native present library. */
public final class IssPresent {

    static {
        System.loadLibrary("isspresent");
    }

    /** Forwards the target frame rate to the native side. */
    public static void frameRate(float fps) {
        nativeSetFrameRate(fps);
    }

    private static SurfaceHolder attached;
    private static SurfaceHolder.Callback callback;

    // Set once start() has been called; framesIfLoaded() reports 0 until then.
    private static boolean used;

    public static synchronized String start(SurfaceHolder holder, String presentSocket) {
        return start(holder, presentSocket, false);
    }

    public static synchronized String start(SurfaceHolder holder, String presentSocket,
                                            boolean activityFullscreen) {
        nativeSetFullscreen(activityFullscreen);
        String message = nativeStart(presentSocket);
        // used is set even when the native start fails, so from then on framesIfLoaded reads
        // native frames.
        used = true;
        // Any other message is returned unchanged and no holder is hooked.
        if (!message.equals("present running")) return message;
        // Removes the callback from a previously attached holder, so a restart does not leave two
        // holders feeding the surface.
        if (attached != null && callback != null) attached.removeCallback(callback);
        attached = holder;
        callback = new SurfaceHolder.Callback() {
            @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
                setSurface(surfaceHolder.getSurface());
            }
            @Override public void surfaceChanged(SurfaceHolder surfaceHolder, int f, int w, int h) {}
            @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                setSurface(null);
            }
        };
        holder.addCallback(callback);
        // A surface that already exists raises no surfaceCreated for a callback added later. The
        // current surface is therefore sent now, or null if it is not yet valid.
        Surface initial = holder.getSurface();
        setSurface(initial.isValid() ? initial : null);
        return "bridge running: bionic present on " + presentSocket;
    }

    private static synchronized void setSurface(Surface surface) {
        nativeSetSurface(surface);
    }

    public static long frames() {
        return nativeFrames();
    }

    /** Frame counter that returns 0 if start() was never called. */
    public static long framesIfLoaded() {
        return used ? nativeFrames() : 0L;
    }

    public static synchronized void stop() {
        // used is not reset here, so framesIfLoaded keeps calling nativeFrames after stop.
        if (attached != null && callback != null) attached.removeCallback(callback);
        attached = null; callback = null;
        nativeShutdown();
    }

    private static native String nativeStart(String presentSocket);
    private static native void nativeSetSurface(Surface surface);
    private static native long nativeFrames();
    private static native void nativeSetFrameRate(float fps);
    private static native void nativeSetFullscreen(boolean fullscreen);
    private static native void nativeShutdown();
}
