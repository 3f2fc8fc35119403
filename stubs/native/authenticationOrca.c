/*
 * Stand-in for libauthenticationOrca, the OCR SDK's native ak/sk licence check
 * (com.lenovo.device.orca.authentication.NativeAuthen). The licence server cannot be had, so this
 * check always refuses: no local licence, and no token for any account.
 */
#include <jni.h>

JNIEXPORT void JNICALL
Java_com_lenovo_device_orca_authentication_NativeAuthen_setContext(JNIEnv *env, jclass clazz, jobject context, jint mode)
{
}

JNIEXPORT jboolean JNICALL
Java_com_lenovo_device_orca_authentication_NativeAuthen_isLocalAvaliable(JNIEnv *env, jclass clazz)
{
    return JNI_FALSE;
}

/* AuthSession.login reads a null token reply as a failed login. */
JNIEXPORT jstring JNICALL
Java_com_lenovo_device_orca_authentication_NativeAuthen_initToken(JNIEnv *env, jclass clazz, jstring account, jstring accessword)
{
    return NULL;
}
