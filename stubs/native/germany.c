/*
 * Stand-in for the app's native library `germany` (the real one is not part of this source).
 * DeCode.GoKey(String) returns its argument unchanged: it decodes nothing.
 * Built for this machine by tools/android-build.sh into target/native/libgermany.so.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_an_osintsev_germany_DeCode_GoKey(JNIEnv *env, jclass cls, jstring key)
{
    (void) env;
    (void) cls;
    return key;
}
