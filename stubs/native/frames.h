/* Part of the native stand-ins: counts the lines that a stand-in game appends to its present
 * path, one per frame. Starting empties the path, so each start counts from zero; stopping
 * keeps the count reached. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

struct counter { char path[4096]; long offset; long frames; int running; };

static int counter_start(JNIEnv *env, struct counter *c, jstring path) {
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    snprintf(c->path, sizeof c->path, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    FILE *file = fopen(c->path, "w");
    if (!file) return 0;
    fclose(file);
    c->offset = 0; c->frames = 0; c->running = 1;
    return 1;
}

static long counter_frames(struct counter *c) {
    if (!c->running) return c->frames;
    FILE *file = fopen(c->path, "r");
    if (!file) return c->frames;
    if (fseek(file, c->offset, SEEK_SET) == 0) {
        char buffer[4096]; size_t read;
        while ((read = fread(buffer, 1, sizeof buffer, file)) > 0) {
            for (size_t i = 0; i < read; i++) if (buffer[i] == '\n') c->frames++;
            c->offset += (long) read;
        }
    }
    fclose(file);
    return c->frames;
}

static void counter_stop(struct counter *c) { counter_frames(c); c->running = 0; }
