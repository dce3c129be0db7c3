/* Stand-in for the emulator core libmytv (not the real core): each native the app calls prints one line with its arguments to stderr. */
#include <jni.h>
#include <stdio.h>
#include <unistd.h>

#define MYTV(name) JNICALL Java_com_example_xixihahatv_xixihahatv_##name

JNIEXPORT void MYTV(emudendai)(JNIEnv *env, jclass cls, jint shuntrue)
{
	fprintf(stderr, "mytv: emudendai %d\n", shuntrue);
}

JNIEXPORT void MYTV(setcachedir)(JNIEnv *env, jclass cls, jstring dir)
{
	const char *s = (*env)->GetStringUTFChars(env, dir, NULL);
	fprintf(stderr, "mytv: setcachedir %s\n", s);
	(*env)->ReleaseStringUTFChars(env, dir, s);
}

JNIEXPORT void MYTV(setSurface)(JNIEnv *env, jclass cls, jobject surface, jint need, jint sfcno)
{
	fprintf(stderr, "mytv: setSurface %s %d %d\n", surface ? "surface" : "null", need, sfcno);
}

JNIEXPORT void MYTV(sfckey)(JNIEnv *env, jclass cls, jint keycint)
{
	fprintf(stderr, "mytv: sfckey 0x%x\n", keycint);
}

/* the core's main loop: it runs while the process lives */
JNIEXPORT void MYTV(tvemuinit)(JNIEnv *env, jclass cls)
{
	fprintf(stderr, "mytv: tvemuinit\n");
	for (;;)
		pause();
}
