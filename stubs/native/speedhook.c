/*
 * Stand-in for the native speed-hook engine (not rebuilt): it hooks nothing and only reports the
 * calls it gets on Java's System.err. Built as libSpeedHook.so only, so the other name is absent.
 */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *msg) {
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    if (systemClass == NULL) return;
    jfieldID errField = (*env)->GetStaticFieldID(env, systemClass, "err", "Ljava/io/PrintStream;");
    if (errField == NULL) return;
    jobject err = (*env)->GetStaticObjectField(env, systemClass, errField);
    jclass streamClass = (*env)->FindClass(env, "java/io/PrintStream");
    if (err == NULL || streamClass == NULL) return;
    jmethodID println = (*env)->GetMethodID(env, streamClass, "println", "(Ljava/lang/String;)V");
    jstring text = (*env)->NewStringUTF(env, msg);
    if (println == NULL || text == NULL) return;
    (*env)->CallVoidMethod(env, err, println, text);
}

JNIEXPORT jint JNICALL Java_com_sy277_sdk_speed_YqSpeedHelper_hookInit(JNIEnv *env, jclass clazz,
        jstring nativeLibraryDir, jboolean clock, jboolean time) {
    char msg[64];
    snprintf(msg, sizeof(msg), "SpeedHook: hookInit clock=%d time=%d", clock ? 1 : 0, time ? 1 : 0);
    report(env, msg);
    return 0;
}

JNIEXPORT void JNICALL Java_com_sy277_sdk_speed_YqSpeedHelper_hookSpeed(JNIEnv *env, jclass clazz,
        jfloat speed) {
    /* Same as "%.2f", but without a locale's decimal comma. */
    char msg[64];
    long cents = (long) ((speed < 0 ? -speed : speed) * 100.0 + 0.5);
    snprintf(msg, sizeof(msg), "SpeedHook: hookSpeed %s%ld.%02ld", speed < 0 ? "-" : "", cents / 100, cents % 100);
    report(env, msg);
}
