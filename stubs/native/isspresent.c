/* Stand-in for the native present bridge (libisspresent) that IssPresent loads. The real library
 * presents the renderer's frames on the Android surface; this one keeps what the Java side hands
 * it and counts the frames that the stand-in game reports by appending one line per frame to the
 * present path given to nativeStart. */
#include <jni.h>
#include "frames.h"

static struct counter present;
static jobject surface;
static float rate;
static int fullscreen;

JNIEXPORT jstring JNICALL Java_ro_cymerel_fexdroid_IssPresent_nativeStart(JNIEnv *env, jclass type, jstring socket) {
    if (!counter_start(env, &present, socket)) return (*env)->NewStringUTF(env, "present failed: cannot create the present path");
    return (*env)->NewStringUTF(env, "present running");
}
JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_IssPresent_nativeSetSurface(JNIEnv *env, jclass type, jobject value) {
    if (surface) (*env)->DeleteGlobalRef(env, surface);
    surface = value ? (*env)->NewGlobalRef(env, value) : NULL;
}
JNIEXPORT jlong JNICALL Java_ro_cymerel_fexdroid_IssPresent_nativeFrames(JNIEnv *env, jclass type) { return counter_frames(&present); }
JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_IssPresent_nativeSetFrameRate(JNIEnv *env, jclass type, jfloat fps) { rate = fps; }
JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_IssPresent_nativeSetFullscreen(JNIEnv *env, jclass type, jboolean value) { fullscreen = value; }
JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_IssPresent_nativeShutdown(JNIEnv *env, jclass type) { counter_stop(&present); }
