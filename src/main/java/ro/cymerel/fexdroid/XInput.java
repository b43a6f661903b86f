/*
 * Exposes native fxio calls for pointer moves, key and button presses, and connecting by process
 * id.
 */
package ro.cymerel.fexdroid;

public final class XInput {
    static { System.loadLibrary("fxio"); }

    public static native void moveTo(int x, int y);
    public static native void key(int keycode, boolean down);
    public static native void button(int button, boolean down);
    public static native String connect(int xpid);
}
