/* Stand-in for the native display bridge (libfxdisplay) that DisplayBridge loads. The real library
 * copies the Xvfb screen and the direct frames of the glibc renderer onto the Android surface;
 * this one answers as running and counts the frames that the stand-in game appends, one line
 * each, to the present path that GameActivity passes as the last argument of start. */
#include <jni.h>
#include "frames.h"

static struct counter display;

JNIEXPORT jstring JNICALL Java_ro_cymerel_fexdroid_DisplayBridge_start(JNIEnv *env, jclass type, jobject surface,
        jstring socket, jint shmid, jint rate, jstring present) {
    if (!surface) return (*env)->NewStringUTF(env, "bridge failed: no surface");
    if (!counter_start(env, &display, present)) return (*env)->NewStringUTF(env, "bridge failed: cannot create the present path");
    char message[4200];
    snprintf(message, sizeof message, "bridge running: shmid %d at %d Hz, frames from %s", shmid, rate, display.path);
    return (*env)->NewStringUTF(env, message);
}
JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_DisplayBridge_stop(JNIEnv *env, jclass type) { counter_stop(&display); }
JNIEXPORT jlong JNICALL Java_ro_cymerel_fexdroid_DisplayBridge_frames(JNIEnv *env, jclass type) { return counter_frames(&display); }
JNIEXPORT jlong JNICALL Java_ro_cymerel_fexdroid_DisplayBridge_directFrames(JNIEnv *env, jclass type) { return counter_frames(&display); }
