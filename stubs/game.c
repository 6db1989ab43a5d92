/* Stand-in for the game's native library (engine and game logic are not rebuilt):
   reports each call from Java, name and value, to the Android log under the tag "game". */
#include <jni.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *name, int value) {
	char text[64];
	snprintf(text, sizeof text, "%s %d", name, value);
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_quaberio_wu_egame_xzhanjing_CheckMem(JNIEnv *env, jclass c, jboolean low) {
	report(env, "CheckMem", low);
}

JNIEXPORT void JNICALL Java_com_quaberio_wu_egame_xzhanjing_sendPaycode(JNIEnv *env, jclass c, jint code) {
	report(env, "sendPaycode", code);
}
