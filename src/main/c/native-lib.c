/*
 * native-lib: the JNI library BaseActivity loads. Each native returns the value of a JVM system
 * property (java.lang.System.getProperty); no address is kept here.
 *   getMainHost             native.mainHost      ("" when unset)
 *   getUrlSelection         native.urlSelection  ("" when unset)
 *   getUrlArgument          native.urlArgument   ("" when unset)
 *   getDownloadSpeedTestUrl native.downloadUrls  (comma-separated; empty array when unset)
 *   getUploadSpeedTestUrl   native.uploadUrls    (comma-separated; empty array when unset)
 */
#include <jni.h>

static jstring getProperty(JNIEnv *env, const char *name) {
    jclass systemClass = (*env)->FindClass(env, "java/lang/System");
    if (systemClass == NULL) {
        return NULL;
    }
    jmethodID getPropertyId = (*env)->GetStaticMethodID(env, systemClass, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    if (getPropertyId == NULL) {
        return NULL;
    }
    jstring key = (*env)->NewStringUTF(env, name);
    jstring empty = (*env)->NewStringUTF(env, "");
    if (key == NULL || empty == NULL) {
        return NULL;
    }
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, systemClass, getPropertyId, key, empty);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return value;
}

static jobjectArray getPropertyList(JNIEnv *env, const char *name) {
    jstring value = getProperty(env, name);
    if (value == NULL) {
        return NULL;
    }
    jclass stringClass = (*env)->FindClass(env, "java/lang/String");
    if (stringClass == NULL) {
        return NULL;
    }
    if ((*env)->GetStringLength(env, value) == 0) {
        return (*env)->NewObjectArray(env, 0, stringClass, NULL);
    }
    jmethodID splitId = (*env)->GetMethodID(env, stringClass, "split",
            "(Ljava/lang/String;)[Ljava/lang/String;");
    if (splitId == NULL) {
        return NULL;
    }
    jstring comma = (*env)->NewStringUTF(env, ",");
    if (comma == NULL) {
        return NULL;
    }
    jobjectArray list = (jobjectArray) (*env)->CallObjectMethod(env, value, splitId, comma);
    if ((*env)->ExceptionCheck(env)) {
        return NULL;
    }
    return list;
}

JNIEXPORT jstring JNICALL
Java_com_cyvelia_signalstrength_activities_BaseActivity_getMainHost(JNIEnv *env, jobject thiz) {
    return getProperty(env, "native.mainHost");
}

JNIEXPORT jstring JNICALL
Java_com_cyvelia_signalstrength_activities_BaseActivity_getUrlSelection(JNIEnv *env, jobject thiz) {
    return getProperty(env, "native.urlSelection");
}

JNIEXPORT jstring JNICALL
Java_com_cyvelia_signalstrength_activities_BaseActivity_getUrlArgument(JNIEnv *env, jobject thiz) {
    return getProperty(env, "native.urlArgument");
}

JNIEXPORT jobjectArray JNICALL
Java_com_cyvelia_signalstrength_activities_BaseActivity_getDownloadSpeedTestUrl(JNIEnv *env, jobject thiz) {
    return getPropertyList(env, "native.downloadUrls");
}

JNIEXPORT jobjectArray JNICALL
Java_com_cyvelia_signalstrength_activities_BaseActivity_getUploadSpeedTestUrl(JNIEnv *env, jobject thiz) {
    return getPropertyList(env, "native.uploadUrls");
}
