/*
 * Native side of com.sollaza.abstrct.jni: CFunction, CMalloc and CPointer, for Linux on x86_64
 * and aarch64, where C and JNI functions share one calling convention and the first eight integer
 * or pointer arguments travel in registers.
 */
#include <dlfcn.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <jni.h>

#define MAX_ARGS 8

static jlong peer(JNIEnv *env, jobject self)
{
    return (*env)->GetLongField(env, self,
        (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "peer", "J"));
}

static void throw(JNIEnv *env, const char *class, const char *message)
{
    (*env)->ThrowNew(env, (*env)->FindClass(env, class), message);
}

JNIEXPORT jlong JNICALL
Java_com_sollaza_abstrct_jni_CFunction_find(JNIEnv *env, jobject self, jstring library, jstring fname)
{
    const char *lib = (*env)->GetStringUTFChars(env, library, NULL);
    const char *name = (*env)->GetStringUTFChars(env, fname, NULL);
    void *handle = dlopen(lib, RTLD_LAZY);
    void *function = handle ? dlsym(handle, name) : NULL;
    if (function == NULL)
        throw(env, "java/lang/UnsatisfiedLinkError", dlerror());
    (*env)->ReleaseStringUTFChars(env, library, lib);
    (*env)->ReleaseStringUTFChars(env, fname, name);
    return (jlong) (intptr_t) function;
}

JNIEXPORT jint JNICALL
Java_com_sollaza_abstrct_jni_CFunction_callInt(JNIEnv *env, jobject self, jobjectArray args)
{
    jclass integer = (*env)->FindClass(env, "java/lang/Integer");
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jclass pointer = (*env)->FindClass(env, "com/sollaza/abstrct/jni/CPointer");
    jsize count = args ? (*env)->GetArrayLength(env, args) : 0;
    intptr_t values[MAX_ARGS] = { 0 };
    jstring strings[MAX_ARGS] = { 0 };
    jint result = 0;
    jsize i;

    if (count > MAX_ARGS) {
        throw(env, "java/lang/IllegalArgumentException", "more than 8 arguments");
        return 0;
    }
    for (i = 0; i < count; i++) {
        jobject arg = (*env)->GetObjectArrayElement(env, args, i);
        if (arg != NULL && (*env)->IsInstanceOf(env, arg, integer))
            values[i] = (*env)->CallIntMethod(env, arg, (*env)->GetMethodID(env, integer, "intValue", "()I"));
        else if (arg != NULL && (*env)->IsInstanceOf(env, arg, string)) {
            strings[i] = arg;
            values[i] = (intptr_t) (*env)->GetStringUTFChars(env, arg, NULL);
        } else if (arg != NULL && (*env)->IsInstanceOf(env, arg, pointer))
            values[i] = (intptr_t) peer(env, arg);
        else {
            throw(env, "java/lang/IllegalArgumentException", "argument is not an Integer, String or CPointer");
            count = i;
            goto release;
        }
    }
    result = ((jint (*)(intptr_t, intptr_t, intptr_t, intptr_t, intptr_t, intptr_t, intptr_t, intptr_t))
        (intptr_t) peer(env, self))(values[0], values[1], values[2], values[3],
                                    values[4], values[5], values[6], values[7]);
release:
    for (i = 0; i < count; i++)
        if (strings[i] != NULL)
            (*env)->ReleaseStringUTFChars(env, strings[i], (const char *) values[i]);
    return result;
}

JNIEXPORT jlong JNICALL
Java_com_sollaza_abstrct_jni_CMalloc_malloc(JNIEnv *env, jclass cls, jint n)
{
    return (jlong) (intptr_t) malloc(n);
}

JNIEXPORT void JNICALL
Java_com_sollaza_abstrct_jni_CMalloc_free(JNIEnv *env, jobject self)
{
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, self), "peer", "J");
    free((void *) (intptr_t) (*env)->GetLongField(env, self, field));
    (*env)->SetLongField(env, self, field, 0);
}

JNIEXPORT void JNICALL
Java_com_sollaza_abstrct_jni_CPointer_copyIn(JNIEnv *env, jobject self, jint offset, jintArray s, jint s_offset, jint length)
{
    (*env)->GetIntArrayRegion(env, s, s_offset, length, (jint *) (intptr_t) (peer(env, self) + offset));
}

JNIEXPORT void JNICALL
Java_com_sollaza_abstrct_jni_CPointer_copyOut(JNIEnv *env, jobject self, jint offset, jintArray s, jint s_offset, jint length)
{
    (*env)->SetIntArrayRegion(env, s, s_offset, length, (jint *) (intptr_t) (peer(env, self) + offset));
}
