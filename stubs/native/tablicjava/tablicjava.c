/*
 * Stand-in for the native licensing library "tablicjava" (libtablicjava.so), which the JNI class
 * com.elverel.license.dll.LicenseJNI and com.elverel.license.dll.License load. The real library
 * can't be had. This stand-in ALWAYS REFUSES a license: every verifier it makes finds no license
 * (state NoLicense, NeedLicense true) and writes that to the library log. It has only the entry
 * points that the check-license job and the web apps' start call (the verifier's queries: no OEM licence, no
 * trial, no ASR, no registration due); any other native call fails with UnsatisfiedLinkError.
 * Build: see build.sh beside this file.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>

enum { NO_LICENSE = 0, TRIAL_ACTIVE, TRIAL_EXPIRED, GRACE_ACTIVE, MAINT_EXPIRED_TRIAL_OK,
       MAINT_EXPIRED, LICENSE_OK, LICENSE_EXPIRED, LICENSE_ERROR, LICENSE_UNKNOWN };

typedef struct { int state; } state_info;
typedef struct { int unused; } handle;

static char s_log_path[4096];

static void log_line(const char *text) {
  FILE *f;
  time_t now;
  char stamp[32];
  if (s_log_path[0] == '\0' || (f = fopen(s_log_path, "a")) == NULL) {
    return;
  }
  now = time(NULL);
  strftime(stamp, sizeof stamp, "%Y-%m-%dT%H:%M:%S", localtime(&now));
  fprintf(f, "%s licensing stand-in: %s\n", stamp, text);
  fclose(f);
}

static jlong new_handle(void) { return (jlong)(intptr_t)calloc(1, sizeof(handle)); }
static void free_ptr(jlong p) { free((void *)(intptr_t)p); }

JNIEXPORT void JNICALL Java_com_elverel_license_dll_License_InitLicenseLoggingNative
  (JNIEnv *env, jclass cls, jstring path, jboolean arg1, jint arg2) {
  const char *p = path ? (*env)->GetStringUTFChars(env, path, NULL) : NULL;
  s_log_path[0] = '\0';
  if (p) {
    strncpy(s_log_path, p, sizeof s_log_path - 1);
    s_log_path[sizeof s_log_path - 1] = '\0';
    (*env)->ReleaseStringUTFChars(env, path, p);
  }
  log_line("logging started");
}

JNIEXPORT jstring JNICALL Java_com_elverel_license_dll_LicenseJNI_Product_1SERVER_1get(JNIEnv *env, jclass cls) {
  return (*env)->NewStringUTF(env, "server");
}

JNIEXPORT jlong JNICALL Java_com_elverel_license_dll_LicenseJNI_new_1Criteria_1_1SWIG_11
  (JNIEnv *env, jclass cls, jstring product, jstring oem, jstring version, jstring buildDate, jstring buildId) {
  return new_handle();
}

JNIEXPORT void JNICALL Java_com_elverel_license_dll_LicenseJNI_delete_1Criteria(JNIEnv *env, jclass cls, jlong p) {
  free_ptr(p);
}

JNIEXPORT jlong JNICALL Java_com_elverel_license_dll_LicenseJNI_CachingVerifier_1create
  (JNIEnv *env, jclass cls, jstring user, jlong criteria, jobject criteria_, jstring partner,
   jstring server, jstring alternates, jstring localServer) {
  log_line("verifier created");
  return new_handle();
}

JNIEXPORT void JNICALL Java_com_elverel_license_dll_LicenseJNI_delete_1LicenseCachingVerifierPtr(JNIEnv *env, jclass cls, jlong p) {
  free_ptr(p);
}

JNIEXPORT void JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1UpdateState
  (JNIEnv *env, jclass cls, jlong p, jobject self) {
  log_line("no license found");
}

JNIEXPORT jlong JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1GetLicenseState
  (JNIEnv *env, jclass cls, jlong p, jobject self) {
  state_info *s = calloc(1, sizeof(state_info));
  if (s) {
    s->state = NO_LICENSE;
  }
  return (jlong)(intptr_t)s;
}

JNIEXPORT jboolean JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1NeedLicense
  (JNIEnv *env, jclass cls, jlong p, jobject self) {
  return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1IsOEMLicense
  (JNIEnv *env, jclass cls, jlong p, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1IsTrial
  (JNIEnv *env, jclass cls, jlong p, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1IsAsr
  (JNIEnv *env, jclass cls, jlong p, jobject self) { return JNI_FALSE; }
JNIEXPORT jboolean JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1NeedsRegistration
  (JNIEnv *env, jclass cls, jlong p, jobject self) { return JNI_FALSE; }
JNIEXPORT void JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseCachingVerifierPtr_1LogLicenseInfo
  (JNIEnv *env, jclass cls, jlong p, jobject self) { log_line("no license found"); }

JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseStateInfo_1m_1state_1get
  (JNIEnv *env, jclass cls, jlong p, jobject self) {
  return p ? ((state_info *)(intptr_t)p)->state : NO_LICENSE;
}

JNIEXPORT void JNICALL Java_com_elverel_license_dll_LicenseJNI_delete_1LicenseStateInfo(JNIEnv *env, jclass cls, jlong p) {
  free_ptr(p);
}

JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_NoLicense_1get(JNIEnv *e, jclass c) { return NO_LICENSE; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_TrialActive_1get(JNIEnv *e, jclass c) { return TRIAL_ACTIVE; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_TrialExpired_1get(JNIEnv *e, jclass c) { return TRIAL_EXPIRED; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_GraceActive_1get(JNIEnv *e, jclass c) { return GRACE_ACTIVE; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_MaintExpiredTrialOK_1get(JNIEnv *e, jclass c) { return MAINT_EXPIRED_TRIAL_OK; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_MaintExpired_1get(JNIEnv *e, jclass c) { return MAINT_EXPIRED; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseOK_1get(JNIEnv *e, jclass c) { return LICENSE_OK; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseExpired_1get(JNIEnv *e, jclass c) { return LICENSE_EXPIRED; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseError_1get(JNIEnv *e, jclass c) { return LICENSE_ERROR; }
JNIEXPORT jint JNICALL Java_com_elverel_license_dll_LicenseJNI_LicenseUnknown_1get(JNIEnv *e, jclass c) { return LICENSE_UNKNOWN; }
