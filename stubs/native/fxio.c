/* Stand-in for the native X input bridge (libfxio) that XInput loads. The real library injects
 * pointer and key events into the Xvfb display; with no X server here, connect names the display
 * it would use and the other calls do nothing. */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_XInput_moveTo(JNIEnv *env, jclass type, jint x, jint y) { }
JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_XInput_key(JNIEnv *env, jclass type, jint code, jboolean down) { }
JNIEXPORT void JNICALL Java_ro_cymerel_fexdroid_XInput_button(JNIEnv *env, jclass type, jint button, jboolean down) { }
JNIEXPORT jstring JNICALL Java_ro_cymerel_fexdroid_XInput_connect(JNIEnv *env, jclass type, jint pid) {
    char message[64];
    snprintf(message, sizeof message, "connected to display :0 (pid %d)", pid);
    return (*env)->NewStringUTF(env, message);
}
