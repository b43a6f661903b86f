/*
 * Loads the native "fxdisplay" library and exposes calls to start and stop output on a Surface and
 * to read two frame counters.
 */
package ro.cymerel.fexdroid;

import android.view.Surface;

public final class DisplayBridge {
  static { System.loadLibrary("fxdisplay"); }
  public static native String start(Surface surface, String shmSocket,
                                    int shmid, int rate, String presentSocket);
  public static native void stop();
  public static native long frames();
  public static native long directFrames();
}
