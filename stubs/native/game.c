/*
 * Stand-in for the native game engine libgame, which is not rebuilt here. Each native method of
 * WrapperManager only prints its name and arguments on standard output.
 */
#include <jni.h>
#include <stdio.h>

#define FN(name) JNICALL Java_com_daldavel_caligofree_WrapperManager_##name

static void say(const char *line)
{
	puts(line);
	fflush(stdout);
}

JNIEXPORT void FN(nativeInit)(JNIEnv *env, jclass cls, jlongArray time, jintArray pixel,
		jfloatArray gyro)
{
	printf("nativeInit time[%d] pixel[%d] gyro[%d]\n",
			time ? (*env)->GetArrayLength(env, time) : -1,
			pixel ? (*env)->GetArrayLength(env, pixel) : -1,
			gyro ? (*env)->GetArrayLength(env, gyro) : -1);
	fflush(stdout);
}

JNIEXPORT void FN(nativeDone)(JNIEnv *env, jclass cls)
{
	say("nativeDone");
}

JNIEXPORT void FN(nativePause)(JNIEnv *env, jclass cls)
{
	say("nativePause");
}

JNIEXPORT void FN(nativeResume)(JNIEnv *env, jclass cls)
{
	say("nativeResume");
}

JNIEXPORT void FN(nativeEvent)(JNIEnv *env, jclass cls, jint type, jint param1, jint param2)
{
	printf("nativeEvent %#x %d %d\n", (unsigned int) type, param1, param2);
	fflush(stdout);
}

JNIEXPORT void FN(nativeRender)(JNIEnv *env, jclass cls, jint timerId)
{
	printf("nativeRender %d\n", timerId);
	fflush(stdout);
}

JNIEXPORT void FN(nativeReDraw)(JNIEnv *env, jclass cls)
{
	say("nativeReDraw");
}

JNIEXPORT void FN(nativeUserInput)(JNIEnv *env, jclass cls, jint callback, jstring msg,
		jint length)
{
	const char *text = msg ? (*env)->GetStringUTFChars(env, msg, NULL) : NULL;
	printf("nativeUserInput %d \"%s\" %d\n", callback, text ? text : "", length);
	fflush(stdout);
	if (text)
	{
		(*env)->ReleaseStringUTFChars(env, msg, text);
	}
}
