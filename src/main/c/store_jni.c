/*
 * The key store's native side (libstore_jni), read by com.garvivo.keystore.Keys.
 * It holds no keys: it hands back the "|"-separated "KEY:value" pairs that the run
 * gives it in the GARVIVO_KEYS environment variable, or an empty store.
 */
#include <jni.h>
#include <stdlib.h>

JNIEXPORT jstring JNICALL Java_com_garvivo_keystore_Keys_storeJNI(JNIEnv *env, jobject self) {
    const char *pairs = getenv("GARVIVO_KEYS");
    return (*env)->NewStringUTF(env, pairs ? pairs : "");
}
