/*
 * Stand-in for the app's native library ixsano-jni (loaded by IxsanoConstants).
 * It answers string1FromJNI, string2FromJNI and string3FromJNI by looking the asked name up in a
 * plain "name=value" settings file: the path in the environment variable IXSANO_JNI_SETTINGS, else
 * the ixsano-jni.properties file beside this source (its path is compiled in). A name that is not
 * there answers null.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#ifndef SETTINGS_PATH
#define SETTINGS_PATH "ixsano-jni.properties"
#endif

/* Copies the value of `name` into out (size n); returns its length, or -1 when absent. */
static int lookup(const char *name, char *out, size_t n) {
    const char *path = getenv("IXSANO_JNI_SETTINGS");
    FILE *f = fopen(path && *path ? path : SETTINGS_PATH, "r");
    char line[1024];
    int found = -1;
    if (f == NULL) return -1;
    while (found < 0 && fgets(line, sizeof line, f) != NULL) {
        char *eq = strchr(line, '=');
        if (line[0] == '#' || eq == NULL) continue;
        *eq = '\0';
        if (strcmp(line, name) != 0) continue;
        line[strcspn(eq + 1, "\r\n") + (eq + 1 - line)] = '\0';
        snprintf(out, n, "%s", eq + 1);
        found = (int) strlen(out);
    }
    fclose(f);
    return found;
}

static jstring answer(JNIEnv *env, jstring jname) {
    char value[1024];
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    int len = lookup(name, value, sizeof value);
    (*env)->ReleaseStringUTFChars(env, jname, name);
    return len < 0 ? NULL : (*env)->NewStringUTF(env, value);
}

JNIEXPORT jstring JNICALL Java_com_ixsano_geogadtours_IxsanoConstants_string1FromJNI(JNIEnv *env, jobject self, jstring name) {
    return answer(env, name);
}

JNIEXPORT jstring JNICALL Java_com_ixsano_geogadtours_IxsanoConstants_string2FromJNI(JNIEnv *env, jobject self, jstring name) {
    return answer(env, name);
}

JNIEXPORT jbyteArray JNICALL Java_com_ixsano_geogadtours_IxsanoConstants_string3FromJNI(JNIEnv *env, jobject self, jstring jname) {
    char value[1024];
    const char *name = (*env)->GetStringUTFChars(env, jname, NULL);
    int len = lookup(name, value, sizeof value);
    jbyteArray bytes;
    (*env)->ReleaseStringUTFChars(env, jname, name);
    if (len < 0) return NULL;
    bytes = (*env)->NewByteArray(env, len);
    (*env)->SetByteArrayRegion(env, bytes, 0, len, (const jbyte *) value);
    return bytes;
}
