/*
 * Stand-in for the native part of the Syrira SDK (libsyrira.so). MainActivity loads it, but no
 * Java code calls into it, so it holds nothing but JNI_OnLoad.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
