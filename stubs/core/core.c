/*
 * Stand-in for libcore, the game's native engine, which is not part of this project.
 * Each entry point that the Java side calls prints one line, its name and its arguments,
 * through the JVM's System.out; isFinalBuild and isDisableGooglePlay answer the system
 * properties orbit.finalBuild and orbit.disableGooglePlay (false when unset).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *format, ...)
{
	char line[1024];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);
	jclass systemClass = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, systemClass, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, systemClass, outField);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

static jboolean property(JNIEnv *env, const char *name)
{
	jclass booleanClass = (*env)->FindClass(env, "java/lang/Boolean");
	jmethodID getBoolean = (*env)->GetStaticMethodID(env, booleanClass, "getBoolean", "(Ljava/lang/String;)Z");
	return (*env)->CallStaticBooleanMethod(env, booleanClass, getBoolean, (*env)->NewStringUTF(env, name));
}

#define ENTRY(cls, name) JNIEXPORT void JNICALL Java_com_jalvezo_orbit_##cls##_##name
#define NO_ARGS(cls, name) ENTRY(cls, name)(JNIEnv *env, jobject self) { say(env, #name); }

ENTRY(OrbitActivity, coreInit)(JNIEnv *env, jobject self, jfloat w, jfloat h, jint pointers)
{
	say(env, "coreInit %g %g %d", w, h, pointers);
}

NO_ARGS(OrbitActivity, coreDeInit)
NO_ARGS(OrbitActivity, coreOnResume)
NO_ARGS(OrbitActivity, coreOnBackPressed)

ENTRY(OrbitActivity, coreOnKeyboardEnd)(JNIEnv *env, jobject self, jstring text)
{
	const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
	say(env, "coreOnKeyboardEnd %s", chars);
	(*env)->ReleaseStringUTFChars(env, text, chars);
}

ENTRY(OrbitActivity, coreUpdateAcc)(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	say(env, "coreUpdateAcc %g %g %g", x, y, z);
}

ENTRY(OrbitActivity, coreOnScreenFlip)(JNIEnv *env, jobject self, jfloat flip)
{
	say(env, "coreOnScreenFlip %g", flip);
}

ENTRY(OrbitActivity, coreOnSignInSucceeded)(JNIEnv *env, jclass cls, jlong callbackId)
{
	say(env, "coreOnSignInSucceeded %lld", (long long) callbackId);
}

ENTRY(OrbitActivity, coreOnSignInFailed)(JNIEnv *env, jclass cls, jlong callbackId)
{
	say(env, "coreOnSignInFailed %lld", (long long) callbackId);
}

NO_ARGS(OrbitActivity, coreAddOnInterstitialLoaded)
NO_ARGS(OrbitActivity, coreAddOnInterstitialFailedToLoad)
NO_ARGS(OrbitActivity, coreAddOnInterstitialShown)
NO_ARGS(OrbitActivity, coreAddOnInterstitialClicked)
NO_ARGS(OrbitActivity, coreAddOnInterstitialClosed)
NO_ARGS(OrbitActivity, coreAddOnNonSkippableVideoLoaded)
NO_ARGS(OrbitActivity, coreAddOnNonSkippableVideoFailedToLoad)
NO_ARGS(OrbitActivity, coreAddOnNonSkippableVideoShown)
NO_ARGS(OrbitActivity, coreAddOnNonSkippableVideoFinished)

ENTRY(OrbitActivity, coreAddOnNonSkippableVideoClosed)(JNIEnv *env, jclass cls, jint finished)
{
	say(env, "coreAddOnNonSkippableVideoClosed %d", finished);
}

JNIEXPORT jboolean JNICALL Java_com_jalvezo_orbit_OrbitActivity_isFinalBuild(JNIEnv *env, jclass cls)
{
	say(env, "isFinalBuild");
	return property(env, "orbit.finalBuild");
}

JNIEXPORT jboolean JNICALL Java_com_jalvezo_orbit_OrbitActivity_isDisableGooglePlay(JNIEnv *env, jclass cls)
{
	say(env, "isDisableGooglePlay");
	return property(env, "orbit.disableGooglePlay");
}

ENTRY(aRenderer, coreUpdate)(JNIEnv *env, jobject self, jfloat time)
{
	say(env, "coreUpdate %g", time);
}

NO_ARGS(aRenderer, coreDraw)
NO_ARGS(aRenderer, coreOnDrawReset)

ENTRY(aRenderer, coreSizeChanged)(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
	say(env, "coreSizeChanged %g %g", x, y);
}

ENTRY(aSurfaceView, coreTouchUpdate)(JNIEnv *env, jobject self, jboolean attached, jfloat x, jfloat y, jint pointer)
{
	say(env, "coreTouchUpdate %s %g %g %d", attached ? "true" : "false", x, y, pointer);
}

NO_ARGS(PngManager, corePngManagerSetup)
