/* Stand-in for the native key store behind ContentData: no key is kept here; every getter returns an empty string. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_prinebex_bgstudio_Data_ContentData_getGoogleKey(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_prinebex_bgstudio_Data_ContentData_getAdAppID(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_prinebex_bgstudio_Data_ContentData_getBannerID(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_prinebex_bgstudio_Data_ContentData_getBannerID2(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_prinebex_bgstudio_Data_ContentData_getIterID(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_prinebex_bgstudio_Data_ContentData_getRewardID(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "");
}
