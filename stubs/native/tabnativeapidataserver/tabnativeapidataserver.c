/*
 * Stand-in for the native data engine library "tabnativeapidataserver"
 * (libtabnativeapidataserver.so), which the JNI class
 * com.elverel.nativeapi.dataserver.dll.NativeApiDataServerJNI loads for the data server. The real
 * engine can't be had. This stand-in takes the engine's side for the process: starting up and
 * shutting down, request ids for native logging, option tables and string vectors, versions, and
 * the engine's state (no sessions, no extracts in use, all five resource counters 0, resources
 * available). It runs no queries: every request the data server dispatches to it (create, query,
 * results, cancel, delete, ...) is answered with the engine's exception reply, status 503 (gRPC status 14,
 * UNAVAILABLE; type DataServerUnavailable), and no query result is ever held.
 * Build: see build.sh beside this file.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>

#define FN(name) JNICALL Java_com_elverel_nativeapi_dataserver_dll_NativeApiDataServerJNI_##name

static char *dup_jstring(JNIEnv *env, jstring s) {
  const char *c;
  char *copy;
  if (s == NULL) return NULL;
  c = (*env)->GetStringUTFChars(env, s, NULL);
  copy = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return copy;
}

static jobject new_list(JNIEnv *env) {
  jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
  return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void list_add(JNIEnv *env, jobject list, const char *s) {
  jclass cls = (*env)->GetObjectClass(env, list);
  jstring js = (*env)->NewStringUTF(env, s);
  (*env)->CallBooleanMethod(env, list, (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z"), js);
  (*env)->DeleteLocalRef(env, js);
}

/* ---- string vectors ---- */

typedef struct { char **items; jlong size; jlong capacity; } strvec;
#define VEC(p) ((strvec *)(intptr_t)(p))

static void vec_reserve(strvec *v, jlong n) {
  if (n > v->capacity) {
    v->items = realloc(v->items, (size_t)n * sizeof(char *));
    memset(v->items + v->capacity, 0, (size_t)(n - v->capacity) * sizeof(char *));
    v->capacity = n;
  }
}
static void vec_push(strvec *v, char *s) {
  if (v->size == v->capacity) vec_reserve(v, v->capacity ? v->capacity * 2 : 8);
  v->items[v->size++] = s;
}
static void vec_clear(strvec *v) {
  jlong i;
  for (i = 0; i < v->size; i++) free(v->items[i]);
  v->size = 0;
}

JNIEXPORT jlong FN(new_1TStringVector_1_1SWIG_10)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(strvec)); }
JNIEXPORT jlong FN(new_1TStringVector_1_1SWIG_11)(JNIEnv *env, jclass c, jlong n) {
  strvec *v = calloc(1, sizeof(strvec));
  jlong i;
  vec_reserve(v, n);
  for (i = 0; i < n; i++) vec_push(v, strdup(""));
  return (jlong)(intptr_t)v;
}
JNIEXPORT jlong FN(TStringVector_1_1Size)(JNIEnv *env, jclass c, jlong p, jobject o) { return VEC(p)->size; }
JNIEXPORT jlong FN(TStringVector_1capacity)(JNIEnv *env, jclass c, jlong p, jobject o) { return VEC(p)->capacity; }
JNIEXPORT void FN(TStringVector_1reserve)(JNIEnv *env, jclass c, jlong p, jobject o, jlong n) { vec_reserve(VEC(p), n); }
JNIEXPORT jboolean FN(TStringVector_1isEmpty)(JNIEnv *env, jclass c, jlong p, jobject o) { return VEC(p)->size == 0; }
JNIEXPORT void FN(TStringVector_1clear)(JNIEnv *env, jclass c, jlong p, jobject o) { vec_clear(VEC(p)); }
JNIEXPORT void FN(TStringVector_1add)(JNIEnv *env, jclass c, jlong p, jobject o, jstring s) { vec_push(VEC(p), s ? dup_jstring(env, s) : strdup("")); }
JNIEXPORT void FN(TStringVector_1push)(JNIEnv *env, jclass c, jlong p, jobject o, jstring s) { vec_push(VEC(p), s ? dup_jstring(env, s) : strdup("")); }
static int vec_check(JNIEnv *env, strvec *v, jint i) {
  if (i < 0 || i >= v->size) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "vector index out of range");
    return 0;
  }
  return 1;
}
JNIEXPORT jstring FN(TStringVector_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) {
  return vec_check(env, VEC(p), i) ? (*env)->NewStringUTF(env, VEC(p)->items[i]) : NULL;
}
JNIEXPORT void FN(TStringVector_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jint i, jstring s) {
  if (vec_check(env, VEC(p), i)) { free(VEC(p)->items[i]); VEC(p)->items[i] = s ? dup_jstring(env, s) : strdup(""); }
}
JNIEXPORT void FN(delete_1TStringVector)(JNIEnv *env, jclass c, jlong p) {
  if (p) { vec_clear(VEC(p)); free(VEC(p)->items); free(VEC(p)); }
}

/* ---- option tables ---- */

typedef struct entry { char *key; char *value; struct entry *next; } entry;
typedef struct { entry *head; entry *tail; } strmap;
#define MAP(p) ((strmap *)(intptr_t)(p))

static void map_put(strmap *m, char *key, char *value) {
  entry *e;
  for (e = m->head; e; e = e->next) {
    if (strcmp(e->key, key) == 0) { free(e->value); e->value = value; free(key); return; }
  }
  e = calloc(1, sizeof(entry));
  e->key = key; e->value = value;
  if (m->tail) m->tail->next = e; else m->head = e;
  m->tail = e;
}
static void map_free(strmap *m) {
  entry *e = m->head, *n;
  while (e) { n = e->next; free(e->key); free(e->value); free(e); e = n; }
  free(m);
}

JNIEXPORT jlong FN(new_1StringOptionTable)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(strmap)); }
JNIEXPORT void FN(delete_1StringOptionTable)(JNIEnv *env, jclass c, jlong p) { if (p) map_free(MAP(p)); }
JNIEXPORT void FN(StringOptionTable_1put)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k, jstring v) {
  if (k && v) map_put(MAP(p), dup_jstring(env, k), dup_jstring(env, v));
}
JNIEXPORT jstring FN(StringOptionTable_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k) {
  char *key = dup_jstring(env, k);
  const entry *e;
  const char *v = NULL;
  for (e = MAP(p)->head; key && e; e = e->next) if (strcmp(e->key, key) == 0) { v = e->value; break; }
  free(key);
  return (*env)->NewStringUTF(env, v ? v : "");
}
JNIEXPORT jobject FN(StringOptionTable_1getKeys)(JNIEnv *env, jclass c, jlong p, jobject o) {
  jobject list = new_list(env);
  const entry *e;
  for (e = MAP(p)->head; e; e = e->next) list_add(env, list, e->key);
  return list;
}
JNIEXPORT jlong FN(new_1OrderedStringOptionTable)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(strmap)); }
JNIEXPORT void FN(delete_1OrderedStringOptionTable)(JNIEnv *env, jclass c, jlong p) { if (p) map_free(MAP(p)); }
JNIEXPORT void FN(OrderedStringOptionTable_1put)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k, jstring v) {
  if (k && v) map_put(MAP(p), dup_jstring(env, k), dup_jstring(env, v));
}
/* Tables keyed by a first string hold "first\x1Fsecond" keys. */
JNIEXPORT jlong FN(new_1StringToStringOptionTable)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(strmap)); }
JNIEXPORT void FN(delete_1StringToStringOptionTable)(JNIEnv *env, jclass c, jlong p) { if (p) map_free(MAP(p)); }
JNIEXPORT void FN(StringToStringOptionTable_1put)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k1, jstring k2, jstring v) {
  char *a, *b, *key;
  if (!k1 || !k2 || !v) return;
  a = dup_jstring(env, k1); b = dup_jstring(env, k2);
  key = malloc(strlen(a) + strlen(b) + 2);
  strcpy(key, a); strcat(key, "\x1f"); strcat(key, b);
  free(a); free(b);
  map_put(MAP(p), key, dup_jstring(env, v));
}

/* ---- versions, logging context, lifecycle ---- */

JNIEXPORT jstring FN(GetModuleVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "unknown"); }
JNIEXPORT jstring FN(GetModuleHash)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "unknown"); }
JNIEXPORT jstring FN(GetAppProductVersion_1_1SWIG_10)(JNIEnv *env, jclass c, jboolean t) { return (*env)->NewStringUTF(env, "0.0.0"); }
JNIEXPORT jstring FN(GetAppProductVersion_1_1SWIG_11)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "0.0.0"); }
JNIEXPORT jstring FN(GetAppExternalVersion_1_1SWIG_10)(JNIEnv *env, jclass c, jboolean t) { return (*env)->NewStringUTF(env, "0.0.0"); }
JNIEXPORT jstring FN(GetAppExternalVersion_1_1SWIG_11)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "0.0.0"); }
JNIEXPORT jstring FN(GetAppDocumentVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "0.0"); }

static __thread char *t_request_id;
JNIEXPORT jstring FN(SetHTTPRequestIdForCPPLogging)(JNIEnv *env, jclass c, jstring id) {
  jstring previous = (*env)->NewStringUTF(env, t_request_id ? t_request_id : "");
  free(t_request_id);
  t_request_id = dup_jstring(env, id);
  return previous;
}
JNIEXPORT jstring FN(GetHTTPRequestIdForCPPLogging)(JNIEnv *env, jclass c) {
  return (*env)->NewStringUTF(env, t_request_id ? t_request_id : "");
}
JNIEXPORT void FN(ClearHTTPRequestIdForCPPLogging)(JNIEnv *env, jclass c) { free(t_request_id); t_request_id = NULL; }

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static int s_initialized, s_started;
JNIEXPORT void FN(ServerInit)(JNIEnv *env, jclass c, jlong p, jobject o) { pthread_mutex_lock(&s_lock); s_initialized = 1; pthread_mutex_unlock(&s_lock); }
JNIEXPORT void FN(ServerDeInit)(JNIEnv *env, jclass c) { pthread_mutex_lock(&s_lock); s_initialized = s_started = 0; pthread_mutex_unlock(&s_lock); }
JNIEXPORT void FN(ServerStartup_1DataServer)(JNIEnv *env, jclass c, jlong p, jobject o) { pthread_mutex_lock(&s_lock); s_started = s_initialized; pthread_mutex_unlock(&s_lock); }
JNIEXPORT void FN(ServerShutdown_1DataServer)(JNIEnv *env, jclass c) { pthread_mutex_lock(&s_lock); s_started = 0; pthread_mutex_unlock(&s_lock); }
JNIEXPORT void FN(InitializeForegroundThread)(JNIEnv *env, jclass c) {}

static void end_process(JNIEnv *env, int halt, jint status) {
  jclass cls = (*env)->FindClass(env, halt ? "java/lang/Runtime" : "java/lang/System");
  if (!halt) {
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "exit", "(I)V"), status);
  } else {
    jobject rt = (*env)->CallStaticObjectMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "getRuntime", "()Ljava/lang/Runtime;"));
    (*env)->CallVoidMethod(env, rt, (*env)->GetMethodID(env, cls, "halt", "(I)V"), status);
  }
}
JNIEXPORT void FN(TerminateSelf)(JNIEnv *env, jclass c) { end_process(env, 0, 0); }
JNIEXPORT void FN(ForceTerminateBackgrounder)(JNIEnv *env, jclass c) { end_process(env, 1, 1); }
JNIEXPORT void FN(ExitImmediatelyWithSuccessForTests)(JNIEnv *env, jclass c) { end_process(env, 1, 0); }

/* ---- counters: none registered ---- */

JNIEXPORT jlong FN(new_1Counters)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, 1); }
JNIEXPORT void FN(delete_1Counters)(JNIEnv *env, jclass c, jlong p) { free((void *)(intptr_t)p); }
JNIEXPORT jlong FN(Counters_1Get)(JNIEnv *env, jclass c, jstring name) { return 0; }
JNIEXPORT jobject FN(Counters_1GetRegisteredCounterNames)(JNIEnv *env, jclass c) { return new_list(env); }

/* ---- the data server: no sessions, no queries ---- */

typedef struct { int unused; } query_result;
typedef struct { query_result *result; } query_result_ptr;
static query_result s_data_server;

JNIEXPORT jlong FN(DataServer_1GetSingleton)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)&s_data_server; }

JNIEXPORT jstring FN(DataServer_1Dispatch)(JNIEnv *env, jclass c, jstring action, jlong a, jobject ao, jlong b, jobject bo) {
  return (*env)->NewStringUTF(env,
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
      "<exception name=\"class DataSourceException\" type=\"DataServerUnavailable\" statuscode=\"503\">"
      "<error error-status-code=\"14\">The data engine is not available</error>"
      "<details><detail>This installation has no data engine; the request was not run.</detail></details>"
      "</exception>");
}
JNIEXPORT void FN(DataServer_1CloseAllExtractProtocols)(JNIEnv *env, jclass c, jstring s) {}
JNIEXPORT jobject FN(DataServer_1GetExtractGuidsCurrentlyInUseBySessions)(JNIEnv *env, jclass c, jlong p, jobject o) { return new_list(env); }
JNIEXPORT jobject FN(DataServer_1ListSessions)(JNIEnv *env, jclass c, jlong p, jobject o) { return new_list(env); }
/* Unlocked sessions, locked sessions, temp tables, inserters, tuples. */
JNIEXPORT jobject FN(DataServer_1GetCounters)(JNIEnv *env, jclass c, jlong p, jobject o) {
  jobject list = new_list(env);
  int i;
  for (i = 0; i < 5; i++) list_add(env, list, "0");
  return list;
}
JNIEXPORT jboolean FN(DataServer_1CanNativeLayerAllocateResources)(JNIEnv *env, jclass c, jlong p, jobject o) { return JNI_TRUE; }
JNIEXPORT jlong FN(DataServer_1GetQueryResult)(JNIEnv *env, jclass c, jlong p, jobject o, jstring id) { return 0; }
JNIEXPORT void FN(DataServer_1ReleaseQueryResultPtr)(JNIEnv *env, jclass c, jlong p, jobject o, jlong r, jobject ro) {}

JNIEXPORT jlong FN(new_1QueryResult)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(query_result)); }
JNIEXPORT jbyteArray FN(QueryResult_1buffer)(JNIEnv *env, jclass c, jlong p, jobject o) { return (*env)->NewByteArray(env, 0); }

JNIEXPORT jlong FN(new_1QueryResultPtr_1_1SWIG_10)(JNIEnv *env, jclass c, jlong r, jobject ro) {
  query_result_ptr *q = calloc(1, sizeof(query_result_ptr));
  q->result = (query_result *)(intptr_t)r;
  return (jlong)(intptr_t)q;
}
JNIEXPORT jlong FN(new_1QueryResultPtr_1_1SWIG_11)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(query_result_ptr)); }
JNIEXPORT jlong FN(new_1QueryResultPtr_1_1SWIG_12)(JNIEnv *env, jclass c, jlong other, jobject oo) {
  query_result_ptr *q = calloc(1, sizeof(query_result_ptr));
  if (other) q->result = ((query_result_ptr *)(intptr_t)other)->result;
  return (jlong)(intptr_t)q;
}
JNIEXPORT void FN(delete_1QueryResultPtr)(JNIEnv *env, jclass c, jlong p) { free((void *)(intptr_t)p); }
JNIEXPORT jlong FN(QueryResultPtr_1_1_1ref_1_1)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)((query_result_ptr *)(intptr_t)p)->result; }
JNIEXPORT jlong FN(QueryResultPtr_1_1_1deref_1_1)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)((query_result_ptr *)(intptr_t)p)->result; }
JNIEXPORT jlong FN(QueryResultPtr_1Get)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)((query_result_ptr *)(intptr_t)p)->result; }
JNIEXPORT jbyteArray FN(QueryResultPtr_1buffer)(JNIEnv *env, jclass c, jlong p, jobject o) { return (*env)->NewByteArray(env, 0); }
