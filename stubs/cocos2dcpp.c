/* Stand-in for the native game library libcocos2dcpp.so: the cocos2d-x C++ game is not in this
 * project and is not rebuilt. It implements MuZhiGame's native methods; each only writes one
 * android.util.Log line (tag "cocos2dcpp") naming the method and its arguments. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void say(JNIEnv *env, const char *text, int count, jstring *args) {
    char line[4096];
    snprintf(line, sizeof line, "%s", text);
    for (int k = 0; k < count; k++) {
        const char *arg = args[k] ? (*env)->GetStringUTFChars(env, args[k], NULL) : "null";
        size_t n = strlen(line);
        snprintf(line + n, sizeof line - n, " %s", arg);
        if (args[k]) (*env)->ReleaseStringUTFChars(env, args[k], arg);
    }
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "cocos2dcpp"),
                                (*env)->NewStringUTF(env, line));
}

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_privelin_ew_MuZhiGame_##name
#define PLAIN(name) NATIVE(name)(JNIEnv *env, jclass c) { say(env, #name, 0, NULL); }
#define ONE(name) NATIVE(name)(JNIEnv *env, jclass c, jstring s) { say(env, #name, 1, &s); }

PLAIN(nativeRegisterPlugin)
PLAIN(nativeDownSaveSucceed)
ONE(nativeDownSaveFailed)
PLAIN(nativeUpSaveSucceed)
PLAIN(nativeSystemBack)
PLAIN(nativeLaunchGame)
PLAIN(nativeAdReward)
PLAIN(nativeAdClose)
PLAIN(nativeLogout)
ONE(nativeUploadLog)

NATIVE(nativeLoginFinish)(JNIEnv *env, jclass c, jboolean suc, jstring uuid) {
    say(env, suc ? "nativeLoginFinish true" : "nativeLoginFinish false", 1, &uuid);
}

NATIVE(nativePayFinish)(JNIEnv *env, jclass c, jboolean suc, jstring order_id, jstring pid,
                        jstring role_id) {
    jstring args[] = {order_id, pid, role_id};
    say(env, suc ? "nativePayFinish true" : "nativePayFinish false", 3, args);
}
