/*
 * Stand-in for the native viz engine library "tabnativeapijava" (libtabnativeapijava.so), which the
 * JNI class com.elverel.nativeapi.dll.NativeApiJNI loads. The real engine can't be had. This
 * stand-in takes the engine's side only for the process-level calls that every server process and
 * every background job makes around its work: starting up and shutting down the engine (and taking the
 * geocoding database's folder that the servers' start resolves), tagging
 * native logging with the request id, the thread-context checks (no native session is ever bound
 * to a thread here, so they find nothing), call tracking, option tables, activity and metrics
 * contexts (it records no metrics: contexts report themselves disabled), and the performance
 * counters (none registered), and the connector registry, which knows no connectors (no OAuth
 * data sources, none extract-only, no default ports, names as given). It reads workbook and data
 * source files (what publishing takes off them) and holds transient workbook sessions that load a
 * workbook file and give its sheets as views (no queries, no rendering); it lists no viz sessions
 * (ListVQLSessions is empty); it edits a published file's connection attributes as the caller hands them in. Any
 * other native call (rendering, exports, viz sessions' commands) fails with UnsatisfiedLinkError. It numbers the members of the enumerations the Java side
 * reads as constants.
 * Build: see build.sh beside this file.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <pthread.h>
#include <stdio.h>
#include <time.h>
#include <unistd.h>

#define FN(name) JNICALL Java_com_elverel_nativeapi_dll_NativeApiJNI_##name

/* ---- string maps (option tables) ---- */

typedef struct entry { char *key; char *value; struct entry *next; } entry;
typedef struct { entry *head; entry *tail; } strmap;

static char *dup_jstring(JNIEnv *env, jstring s) {
  const char *c;
  char *copy;
  if (s == NULL) return NULL;
  c = (*env)->GetStringUTFChars(env, s, NULL);
  copy = strdup(c);
  (*env)->ReleaseStringUTFChars(env, s, c);
  return copy;
}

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

static const char *map_get(const strmap *m, const char *key) {
  const entry *e;
  for (e = m->head; e; e = e->next) if (strcmp(e->key, key) == 0) return e->value;
  return NULL;
}

static void map_free(strmap *m) {
  entry *e = m->head, *n;
  while (e) { n = e->next; free(e->key); free(e->value); free(e); e = n; }
  free(m);
}

static jobject new_list(JNIEnv *env) {
  jclass cls = (*env)->FindClass(env, "java/util/ArrayList");
  return (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
}

static void list_add(JNIEnv *env, jobject list, const char *s) {
  jclass cls = (*env)->GetObjectClass(env, list);
  jmethodID add = (*env)->GetMethodID(env, cls, "add", "(Ljava/lang/Object;)Z");
  jstring js = (*env)->NewStringUTF(env, s);
  (*env)->CallBooleanMethod(env, list, add, js);
  (*env)->DeleteLocalRef(env, js);
}

#define MAP(p) ((strmap *)(intptr_t)(p))

JNIEXPORT jlong FN(new_1StringOptionTable)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(strmap)); }
JNIEXPORT void FN(delete_1StringOptionTable)(JNIEnv *env, jclass c, jlong p) { if (p) map_free(MAP(p)); }
JNIEXPORT void FN(StringOptionTable_1put)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k, jstring v) {
  if (k && v) map_put(MAP(p), dup_jstring(env, k), dup_jstring(env, v));
}
JNIEXPORT jstring FN(StringOptionTable_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k) {
  char *key = dup_jstring(env, k);
  const char *v = key ? map_get(MAP(p), key) : NULL;
  free(key);
  return (*env)->NewStringUTF(env, v ? v : "");
}
JNIEXPORT jobject FN(StringOptionTable_1getKeys)(JNIEnv *env, jclass c, jlong p, jobject o) {
  jobject list = new_list(env);
  const entry *e;
  for (e = MAP(p)->head; e; e = e->next) list_add(env, list, e->key);
  return list;
}

JNIEXPORT jlong FN(new_1TStringMap)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(1, sizeof(strmap)); }
JNIEXPORT void FN(delete_1TStringMap)(JNIEnv *env, jclass c, jlong p) { if (p) map_free(MAP(p)); }
JNIEXPORT void FN(TStringMap_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k, jstring v) {
  if (k && v) map_put(MAP(p), dup_jstring(env, k), dup_jstring(env, v));
}
JNIEXPORT jstring FN(TStringMap_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k) {
  char *key = dup_jstring(env, k);
  const char *v = key ? map_get(MAP(p), key) : NULL;
  free(key);
  return (*env)->NewStringUTF(env, v ? v : "");
}

/* ---- engine lifecycle ---- */

static pthread_mutex_t s_lock = PTHREAD_MUTEX_INITIALIZER;
static int s_initialized;
static int s_started;
static int s_extract_queries_role_license;

JNIEXPORT void FN(ServerInit)(JNIEnv *env, jclass c, jlong p, jobject o) {
  pthread_mutex_lock(&s_lock); s_initialized = 1; pthread_mutex_unlock(&s_lock);
}
JNIEXPORT void FN(ServerDeInit)(JNIEnv *env, jclass c) {
  pthread_mutex_lock(&s_lock); s_initialized = 0; s_started = 0; pthread_mutex_unlock(&s_lock);
}
JNIEXPORT void FN(ServerStartup_1VQLServer)(JNIEnv *env, jclass c, jlong p, jobject o) {
  pthread_mutex_lock(&s_lock); s_started = s_initialized; pthread_mutex_unlock(&s_lock);
}
JNIEXPORT void FN(ServerShutdown_1VQLServer)(JNIEnv *env, jclass c) {
  pthread_mutex_lock(&s_lock); s_started = 0; pthread_mutex_unlock(&s_lock);
}
JNIEXPORT void FN(SetExtractQueriesRoleLicense)(JNIEnv *env, jclass c, jboolean valid) {
  s_extract_queries_role_license = valid ? 1 : 0;
}
/* the folder of the geocoding database that the servers' geocoding start thread resolved; the stand-in does no geocoding */
static char *s_geocoding_storage_dir;
JNIEXPORT void FN(VQLServerHelpers_1SetExternalStandardGeocodingStorageDir)(JNIEnv *env, jclass c, jstring dir) {
  char *copy = dup_jstring(env, dir);
  pthread_mutex_lock(&s_lock); free(s_geocoding_storage_dir); s_geocoding_storage_dir = copy; pthread_mutex_unlock(&s_lock);
}

/* The engine ends the process: an orderly exit, or an immediate halt. */
static void end_process(JNIEnv *env, const char *how, jint status) {
  jclass cls = (*env)->FindClass(env, how[0] == 'e' ? "java/lang/System" : "java/lang/Runtime");
  if (how[0] == 'e') {
    (*env)->CallStaticVoidMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "exit", "(I)V"), status);
  } else {
    jobject rt = (*env)->CallStaticObjectMethod(env, cls,
        (*env)->GetStaticMethodID(env, cls, "getRuntime", "()Ljava/lang/Runtime;"));
    (*env)->CallVoidMethod(env, rt, (*env)->GetMethodID(env, cls, "halt", "(I)V"), status);
  }
}
JNIEXPORT void FN(TerminateSelf)(JNIEnv *env, jclass c) { end_process(env, "exit", 0); }
JNIEXPORT void FN(ForceTerminateBackgrounder)(JNIEnv *env, jclass c) { end_process(env, "halt", 1); }
JNIEXPORT void FN(ExitImmediatelyWithSuccessForTests)(JNIEnv *env, jclass c) { end_process(env, "halt", 0); }

JNIEXPORT jstring FN(GetModuleVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "unknown"); }
JNIEXPORT jstring FN(GetModuleHash)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "unknown"); }
JNIEXPORT jstring FN(GetAppProductVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "0.0.0"); }
JNIEXPORT jstring FN(GetAppExternalVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "0.0.0"); }
JNIEXPORT jstring FN(GetAppDocumentVersion)(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, "0.0"); }

JNIEXPORT jobject FN(ListVQLSessions)(JNIEnv *env, jclass c) { return new_list(env); }

/* ---- logging context and thread checks ---- */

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

/* No native session is ever bound to a thread, so the id found on entry and left on exit is "". */
JNIEXPORT jstring FN(EnforceThreadContextIsCleanOnEntry)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) {
  return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jstring FN(EnforceThreadContextIsCleanOnExit)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) {
  return (*env)->NewStringUTF(env, "");
}

typedef struct { int unused; } handle;
static jlong new_handle(void) { return (jlong)(intptr_t)calloc(1, sizeof(handle)); }
static void free_handle(jlong p) { free((void *)(intptr_t)p); }

JNIEXPORT jlong FN(new_1SWIGFunctionCallTrackerContext)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d) { return new_handle(); }
JNIEXPORT void FN(delete_1SWIGFunctionCallTrackerContext)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT void FN(delete_1SWIGFunctionCallTracker)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT void FN(SWIGFunctionCallTracker_1BeginTracking)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(SWIGFunctionCallTracker_1EndTracking)(JNIEnv *env, jclass c) {}

/* ---- performance counters: none registered ---- */

JNIEXPORT void FN(delete_1Counters)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT jlong FN(Counters_1Get)(JNIEnv *env, jclass c, jstring name) { return 0; }
JNIEXPORT jobject FN(Counters_1GetRegisteredCounterNames)(JNIEnv *env, jclass c) { return new_list(env); }

/* ---- activities and metrics: accepted, nothing recorded ---- */

static jobject big_integer(JNIEnv *env, jlong value) {
  jclass cls = (*env)->FindClass(env, "java/math/BigInteger");
  return (*env)->CallStaticObjectMethod(env, cls,
      (*env)->GetStaticMethodID(env, cls, "valueOf", "(J)Ljava/math/BigInteger;"), value);
}
static jlong big_integer_value(JNIEnv *env, jobject value) {
  jclass cls;
  if (value == NULL) return 0;
  cls = (*env)->GetObjectClass(env, value);
  return (*env)->CallLongMethod(env, value, (*env)->GetMethodID(env, cls, "longValue", "()J"));
}

static pthread_mutex_t s_metrics_lock = PTHREAD_MUTEX_INITIALIZER;
static jlong s_next_context_id = 1;
static jlong s_metrics_bits;
typedef struct { jlong id; } metrics_context;

static jlong next_context_id(void) {
  jlong id;
  pthread_mutex_lock(&s_metrics_lock); id = s_next_context_id++; pthread_mutex_unlock(&s_metrics_lock);
  return id;
}

JNIEXPORT jlong FN(new_1ActivityContextProxy)(JNIEnv *env, jclass c, jstring n, jlong a, jobject ao, jlong b, jobject bo) { return new_handle(); }
JNIEXPORT void FN(delete_1ActivityContextProxy)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT void FN(ActivityContextProxy_1PutActivityAttributes)(JNIEnv *env, jclass c, jlong p, jobject o, jlong m, jobject mo) {}
JNIEXPORT void FN(ActivityContextProxy_1PutContextAttributes)(JNIEnv *env, jclass c, jlong p, jobject o, jlong m, jobject mo) {}
JNIEXPORT void FN(ActivityContextProxy_1Fail)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k, jlong m, jobject mo) {}
JNIEXPORT void FN(ActivityContextProxy_1FailException)(JNIEnv *env, jclass c, jlong p, jobject o, jstring t, jstring msg) {}
JNIEXPORT void FN(ActivityContextProxy_1Cancel)(JNIEnv *env, jclass c, jlong p, jobject o, jlong m, jobject mo) {}
JNIEXPORT void FN(ActivityContextProxy_1Close)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(ActivityContextProxy_1AttachToThread)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(ActivityContextProxy_1DetachFromThread)(JNIEnv *env, jclass c, jlong p, jobject o) {}

JNIEXPORT jobject FN(MetricsContext_1Create_1_1SWIG_10)(JNIEnv *env, jclass c, jobject parent) { return big_integer(env, next_context_id()); }
JNIEXPORT jobject FN(MetricsContext_1Create_1_1SWIG_11)(JNIEnv *env, jclass c, jboolean enabled) { return big_integer(env, next_context_id()); }
JNIEXPORT jlong FN(new_1MetricsContext)(JNIEnv *env, jclass c, jobject parent, jobject id) {
  metrics_context *m = calloc(1, sizeof(metrics_context));
  m->id = big_integer_value(env, id);
  return (jlong)(intptr_t)m;
}
JNIEXPORT void FN(delete_1MetricsContext)(JNIEnv *env, jclass c, jlong p) { free((void *)(intptr_t)p); }
JNIEXPORT jobject FN(MetricsContext_1GetContextId)(JNIEnv *env, jclass c, jlong p, jobject o) {
  return big_integer(env, ((metrics_context *)(intptr_t)p)->id);
}
JNIEXPORT jboolean FN(MetricsContext_1IsEnabled)(JNIEnv *env, jclass c, jlong p, jobject o) { return JNI_FALSE; }
JNIEXPORT void FN(MetricsContext_1SetName)(JNIEnv *env, jclass c, jlong p, jobject o, jstring n) {}
JNIEXPORT void FN(MetricsContext_1AddAttribute)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k, jstring v) {}
JNIEXPORT void FN(MetricsContext_1OpenScope)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(MetricsContext_1Close)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(MetricsContext_1AttachToThread)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(MetricsContext_1DetachFromThread)(JNIEnv *env, jclass c, jlong p, jobject o) {}

JNIEXPORT jlong FN(new_1MetricsScope)(JNIEnv *env, jclass c, jstring n, jobject bits) { return new_handle(); }
JNIEXPORT void FN(delete_1MetricsScope)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT void FN(MetricsScope_1Emit)(JNIEnv *env, jclass c, jlong p, jobject o, jstring k, jstring v) {}
JNIEXPORT void FN(MetricsScope_1Close)(JNIEnv *env, jclass c, jlong p, jobject o) {}

JNIEXPORT jlong FN(new_1MetricsOutput)(JNIEnv *env, jclass c, jstring path) { return new_handle(); }
JNIEXPORT void FN(delete_1MetricsOutput)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT void FN(MetricsOutput_1SetRowDefinition)(JNIEnv *env, jclass c, jlong p, jobject o, jstring d) {}
JNIEXPORT void FN(MetricsOutput_1SetRootContextId)(JNIEnv *env, jclass c, jlong p, jobject o, jobject id) {}
JNIEXPORT void FN(MetricsOutput_1InitializeRootContext)(JNIEnv *env, jclass c, jlong p, jobject o, jobject id) {}
JNIEXPORT void FN(MetricsOutput_1WriteHeader)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(MetricsOutput_1Register)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(MetricsOutput_1Unregister)(JNIEnv *env, jclass c, jlong p, jobject o) {}

JNIEXPORT jlong FN(new_1ServerTelemetry)(JNIEnv *env, jclass c, jobject id) { return new_handle(); }
JNIEXPORT void FN(delete_1ServerTelemetry)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT void FN(ServerTelemetry_1Register)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(ServerTelemetry_1Unregister)(JNIEnv *env, jclass c, jlong p, jobject o) {}
JNIEXPORT void FN(delete_1ServerTelemetryScope)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
JNIEXPORT void FN(ServerTelemetryScope_1LogCurrentState)(JNIEnv *env, jclass c, jlong a, jobject ao, jlong b, jobject bo) {}

static handle s_metrics_manager;
JNIEXPORT jlong FN(MetricsManager_1GetInstance)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)&s_metrics_manager; }
JNIEXPORT void FN(delete_1MetricsManager)(JNIEnv *env, jclass c, jlong p) {}
JNIEXPORT void FN(MetricsManager_1SetBits)(JNIEnv *env, jclass c, jlong p, jobject o, jobject bits) {
  pthread_mutex_lock(&s_metrics_lock); s_metrics_bits |= big_integer_value(env, bits); pthread_mutex_unlock(&s_metrics_lock);
}
JNIEXPORT void FN(MetricsManager_1ClearBits)(JNIEnv *env, jclass c, jlong p, jobject o, jobject bits) {
  pthread_mutex_lock(&s_metrics_lock); s_metrics_bits &= ~big_integer_value(env, bits); pthread_mutex_unlock(&s_metrics_lock);
}
JNIEXPORT void FN(delete_1MetricsBitsUtils)(JNIEnv *env, jclass c, jlong p) { free_handle(p); }
/* No metric mnemonics are known to the stand-in, so every list selects no bits. */
JNIEXPORT jobject FN(MetricsBitsUtils_1GetMetricsBitsFromMnemonicList)(JNIEnv *env, jclass c, jstring list) {
  return big_integer(env, 0);
}

/* ---- connector registry: no connectors known ---- */

JNIEXPORT jboolean FN(OAuthSessionAction_1IsConnectionOAuthWithPrompt)(JNIEnv *env, jclass c, jlong p, jobject o) { return JNI_FALSE; }
JNIEXPORT jboolean FN(OAuthSessionAction_1IsCustomOAuthEnabledViaTsm)(JNIEnv *env, jclass c, jstring cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(OAuthSessionAction_1IsOAuthConnectionEditable)(JNIEnv *env, jclass c, jstring cls) { return JNI_FALSE; }
JNIEXPORT jboolean FN(OAuthSessionAction_1IsOAuthDsType)(JNIEnv *env, jclass c, jstring cls) { return JNI_FALSE; }
JNIEXPORT jobject FN(ConnectRegistryHelpers_1GetAllowedAuthenticationChanges)(JNIEnv *env, jclass c, jstring cls) { return new_list(env); }
JNIEXPORT jstring FN(ConnectRegistryHelpers_1GetFriendlyAuthenticationName)(JNIEnv *env, jclass c, jstring cls, jstring mode) {
  return mode ? mode : (*env)->NewStringUTF(env, "");
}
JNIEXPORT jstring FN(ConnectRegistryHelpers_1GetFriendlyDataSourceName)(JNIEnv *env, jclass c, jstring cls, jstring lang) {
  return cls ? cls : (*env)->NewStringUTF(env, "");
}
JNIEXPORT jstring FN(ConnectRegistryHelpers_1GetDefaultDataSourcePortNumber)(JNIEnv *env, jclass c, jstring cls) {
  return (*env)->NewStringUTF(env, "");
}
JNIEXPORT jboolean FN(ConnectRegistryHelpers_1IsExtractOnlyDataConnection)(JNIEnv *env, jclass c, jstring cls) { return JNI_FALSE; }
JNIEXPORT jobject FN(ConnectToHelpers_1GetAllowedClasses)(JNIEnv *env, jclass c, jboolean federatableOnly) { return new_list(env); }
/* The values of the engine's enumerations that the Java side reads as constants (export types, device layouts,
 * workgroup error codes): this stand-in numbers each enumeration's members from 0, in their Java order. */
JNIEXPORT jint FN(DoExportType_1PNG_1get)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint FN(DoExportType_1PDF_1get)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT jint FN(DoExportType_1CSV_1get)(JNIEnv *env, jclass c) { return 2; }
JNIEXPORT jint FN(DeviceLayoutPreference_1DeviceLayoutPreference_1Desktop_1get)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint FN(DeviceLayoutPreference_1DeviceLayoutPreference_1Tablet_1get)(JNIEnv *env, jclass c) { return 1; }
JNIEXPORT jint FN(DeviceLayoutPreference_1DeviceLayoutPreference_1Phone_1get)(JNIEnv *env, jclass c) { return 2; }
JNIEXPORT jint FN(DeviceLayoutPreference_1DeviceLayoutPreference_1PhoneAutogen_1get)(JNIEnv *env, jclass c) { return 3; }
JNIEXPORT jint FN(WorkgroupErrorCode_1WERR_1UNKNOWN_1get)(JNIEnv *env, jclass c) { return 0; }
JNIEXPORT jint FN(WorkgroupErrorCode_1WERR_1EXTRACT_1APPEND_1FILE_1ACCESS_1get)(JNIEnv *env, jclass c) { return 1; }

/* ---- workbook and data source files: what publishing reads off them ----
 * The engine reads a workbook (.twb) or data source (.tds) file, or the one inside a packaged file (.twbx, .tdsx: a
 * zip, opened with the JDK's java.util.zip through JNI), for the workbook's version, its data sources (name, caption,
 * version, each connection's attributes, the extract's presence, class and file) and its sheets. The stand-in reads
 * these from the file's XML: the data sources under the workbook's <datasources> (or the file's root <datasource>),
 * their <connection> elements (the "federated" wrapper aside; the one inside <extract> names the extract), and the
 * <worksheet> and <dashboard> elements, whose names are the views (a sheet's id is its name). The extract's refresh
 * settings are not read (not incrementable, full refresh, no update time); no data source is hierarchical. */

typedef struct { void **items; int size; } vec;
typedef struct { strmap *conn; strmap *keychain; } kpair;
typedef struct { char *name, *caption, *version, *extract_class, *extract_db; int has_extract, extract_active; vec conns; } dcinfo;
typedef struct { char *name, *type, *thumbnail; } viewinfo;
typedef struct { char *version; vec dcs; vec views; } wbinfo;

static void vec_add(vec *v, void *item) {
  v->items = realloc(v->items, (v->size + 1) * sizeof(void *));
  v->items[v->size++] = item;
}
static char *dup_or_null(const char *s) { return s ? strdup(s) : NULL; }
static int equals(const char *a, const char *b) { return a && strcmp(a, b) == 0; }

static void free_dc(dcinfo *d) {
  int i;
  for (i = 0; i < d->conns.size; i++) {
    kpair *k = d->conns.items[i];
    map_free(k->conn); map_free(k->keychain); free(k);
  }
  free(d->conns.items); free(d->name); free(d->caption); free(d->version); free(d->extract_class); free(d->extract_db); free(d);
}
static void free_wb(wbinfo *w, int keep_first_dc) {
  int i;
  for (i = keep_first_dc; i < w->dcs.size; i++) free_dc(w->dcs.items[i]);
  for (i = 0; i < w->views.size; i++) { free(((viewinfo *)w->views.items[i])->name); free(((viewinfo *)w->views.items[i])->type); free(w->views.items[i]); }
  free(w->dcs.items); free(w->views.items); free(w->version); free(w);
}

/* An attribute value with the XML entities it may hold replaced. */
static char *unescape(const char *s, size_t n) {
  static const char *entities[][2] = {{"&amp;", "&"}, {"&lt;", "<"}, {"&gt;", ">"}, {"&quot;", "\""}, {"&apos;", "'"}};
  char *out = malloc(n + 1), *o = out;
  const char *end = s + n;
  int k;
  while (s < end) {
    for (k = 0; k < 5 && !(*s == '&' && strncmp(s, entities[k][0], strlen(entities[k][0])) == 0); k++) {}
    if (k < 5) { *o++ = entities[k][1][0]; s += strlen(entities[k][0]); } else *o++ = *s++;
  }
  *o = 0;
  return out;
}

/* Reads the start tag at p (after its '<'): its name into name, its attributes into attrs. Returns where the tag ends
 * (after its '>'), and sets *closes when it closes itself. */
static const char *read_tag(const char *p, char *name, size_t cap, strmap *attrs, int *closes) {
  size_t n = strcspn(p, " \t\r\n/>");
  snprintf(name, cap, "%.*s", (int)n, p);
  for (p += n; *(p += strspn(p, " \t\r\n")) && *p != '/' && *p != '>';) {
    const char *value, *end;
    n = strcspn(p, " \t\r\n=/>");
    value = p + n + strspn(p + n, " \t\r\n=");
    if (n == 0 || (*value != '"' && *value != '\'') || !(end = strchr(value + 1, *value))) return p + strlen(p);
    map_put(attrs, strndup(p, n), unescape(value + 1, end - value - 1));
    p = end + 1;
  }
  *closes = *p == '/';
  p = strchr(p, '>');
  return p ? p + 1 : "";
}

typedef struct { wbinfo *wb; dcinfo *dc; int dc_depth, extract_depth; char names[64][48]; } reader;

static void start_element(reader *r, const char *name, strmap *attrs, int depth) {
  const char *parent = depth > 0 && depth <= 64 ? r->names[depth - 1] : "", *cls = map_get(attrs, "class");
  if (depth == 0 && strcmp(name, "workbook") == 0) r->wb->version = dup_or_null(map_get(attrs, "version"));
  if (strcmp(name, "datasource") == 0 && (depth == 0 || (depth == 2 && strcmp(parent, "datasources") == 0
      && strcmp(r->names[0], "workbook") == 0)) && !equals(map_get(attrs, "hasconnection"), "false")) {
    r->dc = calloc(1, sizeof(dcinfo));
    r->dc->name = dup_or_null(map_get(attrs, "name") ? map_get(attrs, "name") : map_get(attrs, "formatted-name"));
    r->dc->caption = dup_or_null(map_get(attrs, "caption"));
    r->dc->version = dup_or_null(map_get(attrs, "version"));
    r->dc_depth = depth;
    vec_add(&r->wb->dcs, r->dc);
  } else if (r->dc && strcmp(name, "extract") == 0) {
    r->dc->has_extract = 1;
    r->dc->extract_active = equals(map_get(attrs, "enabled"), "true");
    r->extract_depth = depth;
  } else if (r->dc && strcmp(name, "connection") == 0 && cls && r->extract_depth >= 0) {
    free(r->dc->extract_class); free(r->dc->extract_db);
    r->dc->extract_class = strdup(cls);
    r->dc->extract_db = dup_or_null(map_get(attrs, "dbname"));
  } else if (r->dc && strcmp(name, "connection") == 0 && cls && strcmp(cls, "federated") != 0) {
    /* the connection's attributes; its keychain is what identifies the credentials it signs in with */
    static const char *keychain_keys[] = {"class", "server", "port", "username", "dbname"};
    kpair *k = calloc(1, sizeof(kpair));
    size_t i;
    k->conn = calloc(1, sizeof(strmap));
    k->keychain = calloc(1, sizeof(strmap));
    for (i = 0; i < sizeof(keychain_keys) / sizeof(*keychain_keys); i++) {
      if (map_get(attrs, keychain_keys[i])) map_put(k->keychain, strdup(keychain_keys[i]), strdup(map_get(attrs, keychain_keys[i])));
    }
    *k->conn = *attrs;
    attrs->head = attrs->tail = NULL;
    vec_add(&r->dc->conns, k);
  } else if (depth == 2 && (strcmp(name, "worksheet") == 0 || strcmp(name, "dashboard") == 0)
      && (strcmp(parent, "worksheets") == 0 || strcmp(parent, "dashboards") == 0) && map_get(attrs, "name")) {
    viewinfo *v = calloc(1, sizeof(viewinfo));
    v->name = strdup(map_get(attrs, "name"));
    v->type = strdup(name);
    vec_add(&r->wb->views, v);
  }
}

static void end_element(reader *r, int depth) {
  if (depth == r->dc_depth) { r->dc = NULL; r->dc_depth = -1; }
  if (depth == r->extract_depth) r->extract_depth = -1;
}

static wbinfo *read_xml(const char *p) {
  reader r = {calloc(1, sizeof(wbinfo)), NULL, -1, -1};
  int depth = 0;
  while ((p = strchr(p, '<'))) {
    char name[48];
    int closes = 0;
    p++;
    if (*p == '?' || *p == '!') {
      const char *end = strncmp(p, "!--", 3) == 0 ? "-->" : strncmp(p, "![CDATA[", 8) == 0 ? "]]>" : ">";
      if (!(p = strstr(p, end))) break;
    } else if (*p == '/') {
      if (depth > 0) end_element(&r, --depth);
    } else {
      strmap *attrs = calloc(1, sizeof(strmap));
      p = read_tag(p, name, sizeof(name), attrs, &closes);
      start_element(&r, name, attrs, depth);
      map_free(attrs);
      if (closes) end_element(&r, depth);
      else if (depth++ < 64) snprintf(r.names[depth - 1], sizeof(r.names[0]), "%s", name);
    }
  }
  return r.wb;
}

/* The first .twb or .tds at the top of a packaged file, read with java.util.zip; NULL when there is none or it can't be read. */
static char *read_packaged(JNIEnv *env, jstring path) {
  jclass zc = (*env)->FindClass(env, "java/util/zip/ZipFile"), ec = (*env)->FindClass(env, "java/util/zip/ZipEntry");
  jclass enc = (*env)->FindClass(env, "java/util/Enumeration"), ic = (*env)->FindClass(env, "java/io/InputStream");
  jobject zip = (*env)->NewObject(env, zc, (*env)->GetMethodID(env, zc, "<init>", "(Ljava/lang/String;)V"), path), entries, found = NULL;
  char *text = NULL;
  if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
  entries = (*env)->CallObjectMethod(env, zip, (*env)->GetMethodID(env, zc, "entries", "()Ljava/util/Enumeration;"));
  while (!found && (*env)->CallBooleanMethod(env, entries, (*env)->GetMethodID(env, enc, "hasMoreElements", "()Z"))) {
    jobject entry = (*env)->CallObjectMethod(env, entries, (*env)->GetMethodID(env, enc, "nextElement", "()Ljava/lang/Object;"));
    char *name = dup_jstring(env, (*env)->CallObjectMethod(env, entry, (*env)->GetMethodID(env, ec, "getName", "()Ljava/lang/String;")));
    size_t n = strlen(name);
    if (n > 4 && !strchr(name, '/') && (strcmp(name + n - 4, ".twb") == 0 || strcmp(name + n - 4, ".tds") == 0)) found = entry;
    free(name);
  }
  if (found) {
    jobject in = (*env)->CallObjectMethod(env, zip, (*env)->GetMethodID(env, zc, "getInputStream",
        "(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;"), found);
    jbyteArray bytes = in ? (*env)->CallObjectMethod(env, in, (*env)->GetMethodID(env, ic, "readAllBytes", "()[B")) : NULL;
    if (!(*env)->ExceptionCheck(env) && bytes) {
      jsize n = (*env)->GetArrayLength(env, bytes);
      text = malloc(n + 1);
      (*env)->GetByteArrayRegion(env, bytes, 0, n, (jbyte *)text);
      text[n] = 0;
    }
  }
  (*env)->ExceptionClear(env);
  (*env)->CallVoidMethod(env, zip, (*env)->GetMethodID(env, zc, "close", "()V"));
  (*env)->ExceptionClear(env);
  return text;
}

/* The bytes of a file (NUL-terminated; their number in *size), or NULL. */
static char *read_text(JNIEnv *env, jstring path, size_t *size) {
  char *file = dup_jstring(env, path), *text = NULL;
  FILE *f = file ? fopen(file, "rb") : NULL;
  if (f) {
    long n = (fseek(f, 0, SEEK_END), ftell(f));
    rewind(f);
    text = malloc(n + 1);
    text[*size = fread(text, 1, n, f)] = 0;
    fclose(f);
  }
  free(file);
  return text;
}

/* The file's data sources and sheets; NULL when it can't be read. */
static wbinfo *read_file(JNIEnv *env, jstring path) {
  size_t size;
  char *text = read_text(env, path, &size);
  wbinfo *w = NULL;
  if (text && strncmp(text, "PK\3\4", 4) == 0) { free(text); text = read_packaged(env, path); }
  if (text) w = read_xml(text);
  free(text);
  return w;
}

/* A keychain item (the connection attributes it was saved for) signs a connection in when the connection holds each
 * of those attributes with the same value; an empty item signs nothing in. */
JNIEXPORT jboolean FN(VQLServerHelpers_1AuthSingleKey)(JNIEnv *env, jclass c, jlong key, jobject ko, jlong request, jobject ro) {
  const entry *e;
  for (e = MAP(key)->head; e; e = e->next) {
    if (!equals(map_get(MAP(request), e->key), e->value)) return JNI_FALSE;
  }
  return MAP(key)->head != NULL;
}

/* Writes the document at in to out, for a publish (a data source's or a workbook's) with a <repository-location> (the names and values given) as the
 * root element's first child; a download's copy as it is (the published document already names its location, and the
 * stand-in keeps every connection, attribute and version of the file). A file it can't read or write: IOException. */
static void write_document(JNIEnv *env, jstring in, jstring out, const char **names, jstring *values, int n) {
  size_t size = 0, head = 0;
  char *dst = dup_jstring(env, out), *text = read_text(env, in, &size);
  FILE *o = NULL;
  int i, closes = 1;
  if (text && n > 0 && strncmp(text, "PK\3\4", 4) != 0) {
    const char *p = text;
    char name[48];
    strmap *attrs = calloc(1, sizeof(strmap));
    while (p && (p = strchr(p, '<')) && (p[1] == '?' || p[1] == '!')) p = strstr(p, strncmp(p, "<!--", 4) == 0 ? "-->" : ">");
    if (p) head = read_tag(p + 1, name, sizeof(name), attrs, &closes) - text;
    map_free(attrs);
  }
  if (text && dst && (o = fopen(dst, "wb"))) {
    fwrite(text, 1, closes ? size : head, o);
    if (!closes) {
      fputs("<repository-location", o);
      for (i = 0; i < n; i++) {
        char *v = dup_jstring(env, values[i]);
        fprintf(o, " %s='%s'", names[i], v ? v : "");
        free(v);
      }
      fputs(" />", o);
      fwrite(text + head, 1, size - head, o);
    }
    fclose(o);
  }
  if (!o) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), text ? "cannot write the document" : "cannot read the document");
  free(dst); free(text);
}

JNIEXPORT void FN(VQLServerHelpers_1OutputDataSourceFromFile)(JNIEnv *env, jclass c, jstring in, jstring out, jstring xmlbase,
    jstring site, jstring path, jstring id, jstring revision, jobject connectors) {
  const char *names[] = {"derived-from", "id", "path", "revision", "site"};
  jstring values[] = {xmlbase, id, path, revision, site};
  write_document(env, in, out, names, values, 5);
}
JNIEXPORT void FN(VQLServerHelpers_1OutputWorkbookFromFile)(JNIEnv *env, jclass c, jstring in, jstring out, jstring xmlbase,
    jstring site, jstring path, jstring id, jstring revision, jstring host, jobject sheetIds, jobject sheetNames, jobject connectors) {
  const char *names[] = {"derived-from", "id", "path", "revision", "site"};
  jstring values[] = {xmlbase, id, path, revision, site};
  write_document(env, in, out, names, values, 5);
}
JNIEXPORT void FN(VQLServerHelpers_1EditDatasourceOnDownloadFromFile_1_1SWIG_10)(JNIEnv *env, jclass c, jstring in, jstring out,
    jstring channel, jstring host, jstring port) {
  write_document(env, in, out, NULL, NULL, 0);
}
JNIEXPORT void FN(VQLServerHelpers_1EditDatasourceOnDownloadFromFile_1_1SWIG_11)(JNIEnv *env, jclass c, jstring in, jstring out,
    jstring channel, jstring host, jstring port, jstring xmlbase, jstring site, jstring revision) {
  write_document(env, in, out, NULL, NULL, 0);
}
JNIEXPORT void FN(VQLServerHelpers_1EditWorkbookOnDownloadFromFile_1_1SWIG_10)(JNIEnv *env, jclass c, jstring in, jstring out,
    jstring channel, jstring host, jstring port, jboolean removePersonal, jstring formatVersion) {
  write_document(env, in, out, NULL, NULL, 0);
}
JNIEXPORT void FN(VQLServerHelpers_1EditWorkbookOnDownloadFromFile_1_1SWIG_11)(JNIEnv *env, jclass c, jstring in, jstring out,
    jstring channel, jstring host, jstring port, jstring xmlbase, jstring site, jstring path, jstring id, jstring revision,
    jboolean removePersonal, jstring formatVersion, jobject sheetIds, jobject sheetNames, jobject other) {
  write_document(env, in, out, NULL, NULL, 0);
}

/* ---- editing a published file's connections (EditConnectionsFromFile) ----
 * The caller hands in a <change_info> document: <names><name>..</name></names> (the connections to edit, by their own
 * name, their <named-connection>'s or their <datasource>'s, which publishing recorded as theirs) and <changes a='v'
 * .../> (the attributes to set: server, port, username, ...). The stand-in writes the document with each such
 * <connection> (not the "federated" wrapper, not an extract's) carrying the changed values, added where it lacked them;
 * the rest of the file as it is. In a packaged file (.twbx, .tdsx) it edits the top .twb or .tds and copies the other
 * entries (JDK's java.util.zip through JNI). A file it can't read or write: IOException. */

static void put_attr(FILE *o, const char *key, const char *v) {
  fprintf(o, " %s='", key);
  for (; *v; v++) {
    if (*v == '&') fputs("&amp;", o); else if (*v == '<') fputs("&lt;", o); else if (*v == '\'') fputs("&apos;", o);
    else fputc(*v, o);
  }
  fputc('\'', o);
}

static int named(char **names, int n, const char *name) {
  int i;
  for (i = 0; name && i < n; i++) if (strcmp(names[i], name) == 0) return 1;
  return 0;
}

/* The text with the connections edited (its length in *len). */
static char *edit_xml(const char *p, char **names, int nnames, const strmap *changes, size_t *len) {
  char *buf = NULL, *group = NULL, *source = NULL;
  FILE *o = open_memstream(&buf, len);
  int depth = 0, extract_depth = -1, group_depth = -1, source_depth = -1;
  const char *q;
  while ((q = strchr(p, '<'))) {
    fwrite(p, 1, q - p, o);
    if (q[1] == '?' || q[1] == '!') {
      const char *end = strncmp(q, "<!--", 4) == 0 ? "-->" : strncmp(q, "<![CDATA[", 9) == 0 ? "]]>" : ">";
      const char *e = strstr(q + 1, end);
      p = e ? e + strlen(end) : q + strlen(q);
      fwrite(q, 1, p - q, o);
    } else if (q[1] == '/') {
      const char *e = strchr(q, '>');
      p = e ? e + 1 : q + strlen(q);
      fwrite(q, 1, p - q, o);
      if (depth > 0) depth--;
      if (depth == extract_depth) extract_depth = -1;
      if (depth == group_depth) { free(group); group = NULL; group_depth = -1; }
      if (depth == source_depth) { free(source); source = NULL; source_depth = -1; }
    } else {
      char name[48];
      int closes = 0;
      strmap *attrs = calloc(1, sizeof(strmap));
      p = read_tag(q + 1, name, sizeof(name), attrs, &closes);
      if (strcmp(name, "connection") == 0 && extract_depth < 0 && !equals(map_get(attrs, "class"), "federated")
          && (named(names, nnames, map_get(attrs, "name")) || named(names, nnames, group) || named(names, nnames, source))) {
        const entry *e;
        fputs("<connection", o);
        for (e = attrs->head; e; e = e->next) put_attr(o, e->key, map_get(changes, e->key) ? map_get(changes, e->key) : e->value);
        for (e = changes->head; e; e = e->next) if (!map_get(attrs, e->key)) put_attr(o, e->key, e->value);
        fputs(closes ? " />" : ">", o);
      } else {
        fwrite(q, 1, p - q, o);
      }
      if (!closes) {
        if (strcmp(name, "extract") == 0 && extract_depth < 0) extract_depth = depth;
        if (strcmp(name, "named-connection") == 0 && group_depth < 0) { group = dup_or_null(map_get(attrs, "name")); group_depth = depth; }
        if (strcmp(name, "datasource") == 0 && source_depth < 0) {
          source = dup_or_null(map_get(attrs, "name") ? map_get(attrs, "name") : map_get(attrs, "formatted-name"));
          source_depth = depth;
        }
        depth++;
      }
      map_free(attrs);
    }
  }
  fputs(p, o);
  fclose(o);
  free(group); free(source);
  return buf;
}

/* Copies the packaged file in to out, the top .twb or .tds edited; 0 when it can't. */
static int edit_packaged(JNIEnv *env, jstring in, jstring out, char **names, int nnames, const strmap *changes) {
  jclass zc = (*env)->FindClass(env, "java/util/zip/ZipFile"), ec = (*env)->FindClass(env, "java/util/zip/ZipEntry");
  jclass enc = (*env)->FindClass(env, "java/util/Enumeration"), ic = (*env)->FindClass(env, "java/io/InputStream");
  jclass fc = (*env)->FindClass(env, "java/io/FileOutputStream"), oc = (*env)->FindClass(env, "java/util/zip/ZipOutputStream");
  jobject zip = (*env)->NewObject(env, zc, (*env)->GetMethodID(env, zc, "<init>", "(Ljava/lang/String;)V"), in), entries, zout;
  int edited = 0, ok;
  if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return 0; }
  zout = (*env)->NewObject(env, oc, (*env)->GetMethodID(env, oc, "<init>", "(Ljava/io/OutputStream;)V"),
      (*env)->NewObject(env, fc, (*env)->GetMethodID(env, fc, "<init>", "(Ljava/lang/String;)V"), out));
  entries = zout ? (*env)->CallObjectMethod(env, zip, (*env)->GetMethodID(env, zc, "entries", "()Ljava/util/Enumeration;")) : NULL;
  while (entries && !(*env)->ExceptionCheck(env)
      && (*env)->CallBooleanMethod(env, entries, (*env)->GetMethodID(env, enc, "hasMoreElements", "()Z"))) {
    jobject entry = (*env)->CallObjectMethod(env, entries, (*env)->GetMethodID(env, enc, "nextElement", "()Ljava/lang/Object;"));
    jstring jname = (*env)->CallObjectMethod(env, entry, (*env)->GetMethodID(env, ec, "getName", "()Ljava/lang/String;"));
    char *name = dup_jstring(env, jname);
    size_t n = strlen(name);
    jobject is = (*env)->CallObjectMethod(env, zip, (*env)->GetMethodID(env, zc, "getInputStream",
        "(Ljava/util/zip/ZipEntry;)Ljava/io/InputStream;"), entry);
    jbyteArray bytes = is ? (*env)->CallObjectMethod(env, is, (*env)->GetMethodID(env, ic, "readAllBytes", "()[B")) : NULL;
    if (bytes && !edited && n > 4 && !strchr(name, '/') && (strcmp(name + n - 4, ".twb") == 0 || strcmp(name + n - 4, ".tds") == 0)) {
      jsize size = (*env)->GetArrayLength(env, bytes);
      char *text = malloc(size + 1), *result;
      size_t len;
      (*env)->GetByteArrayRegion(env, bytes, 0, size, (jbyte *)text);
      text[size] = 0;
      result = edit_xml(text, names, nnames, changes, &len);
      bytes = (*env)->NewByteArray(env, len);
      (*env)->SetByteArrayRegion(env, bytes, 0, len, (jbyte *)result);
      free(text); free(result);
      edited = 1;
    }
    free(name);
    if (!bytes) break;
    (*env)->CallVoidMethod(env, zout, (*env)->GetMethodID(env, oc, "putNextEntry", "(Ljava/util/zip/ZipEntry;)V"),
        (*env)->NewObject(env, ec, (*env)->GetMethodID(env, ec, "<init>", "(Ljava/lang/String;)V"), jname));
    (*env)->CallVoidMethod(env, zout, (*env)->GetMethodID(env, oc, "write", "([B)V"), bytes);
    (*env)->CallVoidMethod(env, zout, (*env)->GetMethodID(env, oc, "closeEntry", "()V"));
    (*env)->DeleteLocalRef(env, entry); (*env)->DeleteLocalRef(env, jname); (*env)->DeleteLocalRef(env, is); (*env)->DeleteLocalRef(env, bytes);
  }
  ok = edited && !(*env)->ExceptionCheck(env);
  (*env)->ExceptionClear(env);
  if (zout) (*env)->CallVoidMethod(env, zout, (*env)->GetMethodID(env, oc, "close", "()V"));
  (*env)->ExceptionClear(env);
  (*env)->CallVoidMethod(env, zip, (*env)->GetMethodID(env, zc, "close", "()V"));
  (*env)->ExceptionClear(env);
  return ok;
}

JNIEXPORT void FN(VQLServerHelpers_1EditConnectionsFromFile)(JNIEnv *env, jclass c, jstring in, jstring out, jstring fileType,
    jstring changeInfo) {
  size_t size = 0, len;
  char *info = dup_jstring(env, changeInfo), *dst = dup_jstring(env, out), *text = read_text(env, in, &size), *names[64];
  const char *p = info ? info : "";
  strmap *changes = calloc(1, sizeof(strmap));
  int nnames = 0, ok = 0, i;
  if (strncmp(p, "<?", 2) == 0 && strstr(p, "?>")) p = strstr(p, "?>") + 2; /* the caller's XML declaration */
  while ((p = strchr(p, '<'))) {
    char name[48];
    int closes = 0;
    strmap *attrs = calloc(1, sizeof(strmap));
    const char *end = read_tag(p + 1, name, sizeof(name), attrs, &closes), *close;
    if (strcmp(name, "changes") == 0) { map_free(changes); changes = attrs; attrs = NULL; }
    else if (strcmp(name, "name") == 0 && !closes && nnames < 64 && (close = strchr(end, '<'))) names[nnames++] = unescape(end, close - end);
    if (attrs) map_free(attrs);
    p = end;
  }
  if (text && strncmp(text, "PK\3\4", 4) == 0) {
    ok = edit_packaged(env, in, out, names, nnames, changes);
  } else if (text && dst) {
    char *result = edit_xml(text, names, nnames, changes, &len);
    FILE *o = fopen(dst, "wb");
    if (o) { ok = fwrite(result, 1, len, o) == len; ok = fclose(o) == 0 && ok; }
    free(result);
  }
  if (!ok) (*env)->ThrowNew(env, (*env)->FindClass(env, "java/io/IOException"), text ? "cannot write the document" : "cannot read the document");
  for (i = 0; i < nnames; i++) free(names[i]);
  map_free(changes); free(info); free(dst); free(text);
}

#define DC(p) ((dcinfo *)(intptr_t)(p))
#define WB(p) ((wbinfo *)(intptr_t)(p))
static jstring jstr(JNIEnv *env, const char *s) { return s ? (*env)->NewStringUTF(env, s) : NULL; }

static jobject enum_value(JNIEnv *env, const char *cls, const char *name) {
  char sig[96];
  jclass k = (*env)->FindClass(env, cls);
  snprintf(sig, sizeof(sig), "L%s;", cls);
  return (*env)->GetStaticObjectField(env, k, (*env)->GetStaticFieldID(env, k, name, sig));
}
/* A file it reads no data source from: the engine's TableauException, a content error (the publish's own answer to a
 * file that is no data source). */
JNIEXPORT jlong FN(ExtractAndDCInfo_1getDSExtractAndDCInfoFromFile)(JNIEnv *env, jclass c, jstring path) {
  wbinfo *w = read_file(env, path);
  dcinfo *d = w && w->dcs.size > 0 ? w->dcs.items[0] : NULL;
  if (w) free_wb(w, d != NULL);
  if (!d && !(*env)->ExceptionCheck(env)) {
    jclass ik = (*env)->FindClass(env, "com/elverel/nativeapi/error/ErrorInfo");
    jobject info = (*env)->NewObject(env, ik, (*env)->GetMethodID(env, ik, "<init>",
        "(Lcom/elverel/nativeapi/error/ErrorSource;Lcom/elverel/nativeapi/error/StatusCode;Lcom/elverel/nativeapi/error/ErrorCode;)V"),
        enum_value(env, "com/elverel/nativeapi/error/ErrorSource", "CONTENT"),
        enum_value(env, "com/elverel/nativeapi/error/StatusCode", "INVALID_ARGUMENT"), NULL);
    jclass ek = (*env)->FindClass(env, "com/elverel/nativeapi/exceptions/TableauException");
    jobject e = (*env)->NewObject(env, ek, (*env)->GetMethodID(env, ek, "<init>",
        "(Ljava/lang/String;Lcom/elverel/nativeapi/error/IErrorInfo;)V"), (*env)->NewStringUTF(env, "the file holds no data source"), info);
    (*env)->Throw(env, (jthrowable)e);
  }
  return (jlong)(intptr_t)d;
}
JNIEXPORT void FN(delete_1ExtractAndDCInfo)(JNIEnv *env, jclass c, jlong p) { if (p) free_dc(DC(p)); }
JNIEXPORT jstring FN(ExtractAndDCInfo_1getName)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, DC(p)->name); }
JNIEXPORT jstring FN(ExtractAndDCInfo_1getCaption)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, DC(p)->caption); }
JNIEXPORT jstring FN(ExtractAndDCInfo_1getVersion)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, DC(p)->version); }
JNIEXPORT jlong FN(ExtractAndDCInfo_1getConnAndKeychainAttrs)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)&DC(p)->conns; }
JNIEXPORT jboolean FN(ExtractAndDCInfo_1getHasExtract)(JNIEnv *env, jclass c, jlong p, jobject o) { return DC(p)->has_extract; }
JNIEXPORT jboolean FN(ExtractAndDCInfo_1getExtractActive)(JNIEnv *env, jclass c, jlong p, jobject o) { return DC(p)->extract_active; }
JNIEXPORT jstring FN(ExtractAndDCInfo_1getExtractClass)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, DC(p)->extract_class); }
JNIEXPORT jstring FN(ExtractAndDCInfo_1getExtractDatabase)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, DC(p)->extract_db); }
JNIEXPORT jboolean FN(ExtractAndDCInfo_1getExtractIncrementable)(JNIEnv *env, jclass c, jlong p, jobject o) { return JNI_FALSE; }
JNIEXPORT jlong FN(ExtractAndDCInfo_1getExtractUpdateTime)(JNIEnv *env, jclass c, jlong p, jobject o) { return 0; }
JNIEXPORT jboolean FN(ExtractAndDCInfo_1getExtractFullRefresh)(JNIEnv *env, jclass c, jlong p, jobject o) { return DC(p)->has_extract; }
JNIEXPORT jboolean FN(ExtractAndDCInfo_1getIsHierarchical)(JNIEnv *env, jclass c, jlong p, jobject o) { return JNI_FALSE; }

JNIEXPORT jint FN(ConnectionAndKeyChainAttrsList_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return ((vec *)(intptr_t)p)->size; }
JNIEXPORT jlong FN(ConnectionAndKeyChainAttrsList_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) {
  return (jlong)(intptr_t)((vec *)(intptr_t)p)->items[i];
}
JNIEXPORT jlong FN(KeychainPair_1getFirst)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)((kpair *)(intptr_t)p)->conn; }
JNIEXPORT jlong FN(KeychainPair_1getSecond)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)((kpair *)(intptr_t)p)->keychain; }

JNIEXPORT jlong FN(WorkbookMetaInfo_1getWorkbookMetaInfoFromFile)(JNIEnv *env, jclass c, jstring path) { return (jlong)(intptr_t)read_file(env, path); }
JNIEXPORT void FN(delete_1WorkbookMetaInfo)(JNIEnv *env, jclass c, jlong p) { if (p) free_wb(WB(p), 0); }
JNIEXPORT jstring FN(WorkbookMetaInfo_1getVersion)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, WB(p)->version); }
JNIEXPORT jlong FN(WorkbookMetaInfo_1getExtractAndDCInfoList)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)&WB(p)->dcs; }
JNIEXPORT jlong FN(WorkbookMetaInfo_1getViewMetaInfoList)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)&WB(p)->views; }
JNIEXPORT jint FN(ExtractAndDCInfoList_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return ((vec *)(intptr_t)p)->size; }
JNIEXPORT jlong FN(ExtractAndDCInfoList_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) { return (jlong)(intptr_t)((vec *)(intptr_t)p)->items[i]; }
JNIEXPORT jint FN(ViewMetaInfoList_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return ((vec *)(intptr_t)p)->size; }
JNIEXPORT jlong FN(ViewMetaInfoList_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) { return (jlong)(intptr_t)((vec *)(intptr_t)p)->items[i]; }
JNIEXPORT jstring FN(ViewMetaInfo_1getViewName)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, ((viewinfo *)(intptr_t)p)->name); }
JNIEXPORT jstring FN(ViewMetaInfo_1getViewId)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, ((viewinfo *)(intptr_t)p)->name); }

/* ---- transient workbook sessions: what publishing computes in one ----
 * A session holds the workbook file it loaded (read as above) and the settings it was given; its views are the file's
 * sheets, each published under its own name, its title and caption its name, no fields; asked for thumbnails, it
 * renders nothing: each view's thumbnail is a blank 1x1 PNG in a new file of the JVM's temporary folder (which the
 * publish deletes). A file it can't read is the session's one error. It runs no queries: refreshing the
 * query cache changes nothing. Sessions are shared by the pointers handed out for them, and freed with the last. */

typedef struct { strmap *values; jlong limits[4]; } sessionargs;
typedef struct { char *id; wbinfo *wb; strmap *settings; vec errors; jlong limits[4]; int refs; } vsession;
typedef struct { vsession *s; } sessionptr;
typedef struct { char *error, *detail; } errmsg;

#define ARGS(p) ((sessionargs *)(intptr_t)(p))
#define SESSION(p) (((sessionptr *)(intptr_t)(p))->s)
#define LIMITS(p) ((jlong *)(intptr_t)(p))

JNIEXPORT jlong FN(new_1ResourceLimits)(JNIEnv *env, jclass c) { return (jlong)(intptr_t)calloc(4, sizeof(jlong)); }
JNIEXPORT void FN(delete_1ResourceLimits)(JNIEnv *env, jclass c, jlong p) { free(LIMITS(p)); }
JNIEXPORT jlong FN(ResourceLimits_1getMaxQueryTimeMS)(JNIEnv *env, jclass c, jlong p, jobject o) { return LIMITS(p)[0]; }
JNIEXPORT void FN(ResourceLimits_1setMaxQueryTimeMS)(JNIEnv *env, jclass c, jlong p, jobject o, jlong v) { LIMITS(p)[0] = v; }
JNIEXPORT jlong FN(ResourceLimits_1getMaxProtocolGroupSize)(JNIEnv *env, jclass c, jlong p, jobject o) { return LIMITS(p)[1]; }
JNIEXPORT void FN(ResourceLimits_1setMaxProtocolGroupSize)(JNIEnv *env, jclass c, jlong p, jobject o, jlong v) { LIMITS(p)[1] = v; }
JNIEXPORT jlong FN(ResourceLimits_1getProtocolCacheLifetimeInMinutes)(JNIEnv *env, jclass c, jlong p, jobject o) { return LIMITS(p)[2]; }
JNIEXPORT void FN(ResourceLimits_1setProtocolCacheLifetimeInMinutes)(JNIEnv *env, jclass c, jlong p, jobject o, jlong v) { LIMITS(p)[2] = v; }
JNIEXPORT jlong FN(ResourceLimits_1getNativeTaskTimeoutMS)(JNIEnv *env, jclass c, jlong p, jobject o) { return LIMITS(p)[3]; }
JNIEXPORT void FN(ResourceLimits_1setNativeTaskTimeoutMS)(JNIEnv *env, jclass c, jlong p, jobject o, jlong v) { LIMITS(p)[3] = v; }

JNIEXPORT jlong FN(new_1CreateTransientSessionArgs)(JNIEnv *env, jclass c) {
  sessionargs *a = calloc(1, sizeof(sessionargs));
  a->values = calloc(1, sizeof(strmap));
  return (jlong)(intptr_t)a;
}
JNIEXPORT void FN(delete_1CreateTransientSessionArgs)(JNIEnv *env, jclass c, jlong p) { map_free(ARGS(p)->values); free(ARGS(p)); }
static void put_arg(JNIEnv *env, jlong p, const char *key, jstring value) {
  if (value) map_put(ARGS(p)->values, strdup(key), dup_jstring(env, value));
}
static void put_int_arg(jlong p, const char *key, jlong value) {
  char text[24];
  snprintf(text, sizeof(text), "%lld", (long long)value);
  map_put(ARGS(p)->values, strdup(key), strdup(text));
}
#define ARG_SETTER(name) \
  JNIEXPORT void FN(CreateTransientSessionArgs_1Set##name)(JNIEnv *env, jclass c, jlong p, jobject o, jstring v) { put_arg(env, p, #name, v); }
ARG_SETTER(UserName) ARG_SETTER(FriendlyName) ARG_SETTER(UserLuid) ARG_SETTER(SiteLuid) ARG_SETTER(SiteName)
ARG_SETTER(SiteNamespaceUrl) ARG_SETTER(Locale) ARG_SETTER(DefaultLocale) ARG_SETTER(Language) ARG_SETTER(DefaultLanguage)
ARG_SETTER(WorkbookLuid) ARG_SETTER(SessionGroups) ARG_SETTER(FullyQualifiedName) ARG_SETTER(UserShortDomain) ARG_SETTER(TimeZone)
JNIEXPORT void FN(CreateTransientSessionArgs_1SetUserId)(JNIEnv *env, jclass c, jlong p, jobject o, jint v) { put_int_arg(p, "UserId", v); }
JNIEXPORT void FN(CreateTransientSessionArgs_1SetSiteId)(JNIEnv *env, jclass c, jlong p, jobject o, jint v) { put_int_arg(p, "SiteId", v); }
JNIEXPORT void FN(CreateTransientSessionArgs_1SetUsePrivateProtocolPools)(JNIEnv *env, jclass c, jlong p, jobject o, jboolean v) {
  put_int_arg(p, "UsePrivateProtocolPools", v);
}
JNIEXPORT void FN(CreateTransientSessionArgs_1SetResourceLimits)(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
  memcpy(ARGS(p)->limits, LIMITS(l), sizeof(ARGS(p)->limits));
}
/* the session flags: each one a setting of the session, as given */
JNIEXPORT void FN(CreateTransientSessionArgs_1SetSessionFlags)(JNIEnv *env, jclass c, jlong p, jobject o, jlong t, jobject to) {
  const entry *e;
  for (e = MAP(t)->head; e; e = e->next) map_put(ARGS(p)->values, strdup(e->key), strdup(e->value));
}

static jlong new_session_ptr(vsession *s) {
  sessionptr *ptr = calloc(1, sizeof(sessionptr));
  pthread_mutex_lock(&s_lock); s->refs++; pthread_mutex_unlock(&s_lock);
  ptr->s = s;
  return (jlong)(intptr_t)ptr;
}
static void clear_errors(vsession *s) {
  int i;
  for (i = 0; i < s->errors.size; i++) { free(((errmsg *)s->errors.items[i])->error); free(((errmsg *)s->errors.items[i])->detail); free(s->errors.items[i]); }
  free(s->errors.items); s->errors.items = NULL; s->errors.size = 0;
}
static void release_session_ptr(jlong p) {
  sessionptr *ptr = (sessionptr *)(intptr_t)p;
  int last;
  if (!ptr) return;
  pthread_mutex_lock(&s_lock); last = --ptr->s->refs == 0; pthread_mutex_unlock(&s_lock);
  if (last) {
    if (ptr->s->wb) free_wb(ptr->s->wb, 0);
    clear_errors(ptr->s);
    map_free(ptr->s->settings); free(ptr->s->id); free(ptr->s);
  }
  free(ptr);
}

JNIEXPORT jlong FN(CreateAndLockTransientWorkbookSession)(JNIEnv *env, jclass c, jlong a, jobject ao) {
  static unsigned long long s_next_session = 1;
  vsession *s = calloc(1, sizeof(vsession));
  const entry *e;
  char id[40];
  pthread_mutex_lock(&s_lock);
  snprintf(id, sizeof(id), "%08llX%016llX", (unsigned long long)time(NULL), s_next_session++);
  pthread_mutex_unlock(&s_lock);
  s->id = strdup(id);
  s->settings = calloc(1, sizeof(strmap));
  for (e = ARGS(a)->values->head; e; e = e->next) map_put(s->settings, strdup(e->key), strdup(e->value));
  memcpy(s->limits, ARGS(a)->limits, sizeof(s->limits));
  return new_session_ptr(s);
}
/* Ends the session's work: the workbook it loaded is let go (the pointers still held free the rest). */
JNIEXPORT void FN(DestroyTransientWorkbookSession)(JNIEnv *env, jclass c, jlong p, jobject o) {
  vsession *s = p ? SESSION(p) : NULL;
  if (s && s->wb) { free_wb(s->wb, 0); s->wb = NULL; }
}
JNIEXPORT void FN(delete_1VQLSessionPtr)(JNIEnv *env, jclass c, jlong p) { release_session_ptr(p); }
JNIEXPORT void FN(delete_1ITransientWorkbookSessionPtr)(JNIEnv *env, jclass c, jlong p) { release_session_ptr(p); }
JNIEXPORT jlong FN(VQLSessionPtr_1AsTransientSession)(JNIEnv *env, jclass c, jlong p, jobject o) { return new_session_ptr(SESSION(p)); }
JNIEXPORT jlong FN(VQLSessionPtr_1GetResourceLimits)(JNIEnv *env, jclass c, jlong p, jobject o) {
  jlong *l = calloc(4, sizeof(jlong));
  memcpy(l, SESSION(p)->limits, 4 * sizeof(jlong));
  return (jlong)(intptr_t)l;
}
JNIEXPORT jstring FN(ITransientWorkbookSessionPtr_1GetSessionId)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, SESSION(p)->id); }
static void put_setting(JNIEnv *env, jlong p, const char *key, jstring value) {
  if (value) map_put(SESSION(p)->settings, strdup(key), dup_jstring(env, value));
}
static void put_flag(jlong p, const char *key, jboolean value) { map_put(SESSION(p)->settings, strdup(key), strdup(value ? "true" : "false")); }
JNIEXPORT void FN(ITransientWorkbookSessionPtr_1SetWorkbookName)(JNIEnv *env, jclass c, jlong p, jobject o, jstring v) { put_setting(env, p, "WorkbookName", v); }
JNIEXPORT void FN(ITransientWorkbookSessionPtr_1SetBaseUrl)(JNIEnv *env, jclass c, jlong p, jobject o, jstring v) { put_setting(env, p, "BaseUrl", v); }
JNIEXPORT void FN(ITransientWorkbookSessionPtr_1SetDatasourceFilter)(JNIEnv *env, jclass c, jlong p, jobject o, jstring v) { put_setting(env, p, "DatasourceFilter", v); }
#define FLAG_SETTER(name) \
  JNIEXPORT void FN(ITransientWorkbookSessionPtr_1Set##name)(JNIEnv *env, jclass c, jlong p, jobject o, jboolean v) { put_flag(p, #name, v); }
FLAG_SETTER(SkipExtractValidation) FLAG_SETTER(SkipNonHyperConnections) FLAG_SETTER(LazyConnectionsEnabled)
FLAG_SETTER(LoadingDataSourceWithLazyConnections) FLAG_SETTER(SkipLiveConnections) FLAG_SETTER(ApplyCustomizedView)

JNIEXPORT void FN(VQLSessionPtr_1LoadWorkbookFromFile)(JNIEnv *env, jclass c, jlong p, jobject o, jstring path, jstring keychain) {
  vsession *s = SESSION(p);
  wbinfo *w = read_file(env, path);
  clear_errors(s);
  if (s->wb) free_wb(s->wb, 0);
  s->wb = w;
  if (!w || (w->views.size == 0 && w->dcs.size == 0)) {
    errmsg *e = calloc(1, sizeof(errmsg));
    e->error = strdup("The workbook could not be read");
    e->detail = dup_jstring(env, path);
    vec_add(&s->errors, e);
  }
}
JNIEXPORT void FN(VQLSessionPtr_1RefreshCachedData)(JNIEnv *env, jclass c, jlong p, jobject o, jlong delta, jboolean b, jint minutes) {}
JNIEXPORT void FN(VQLSessionPtr_1ResetQueryCacheTimestamp)(JNIEnv *env, jclass c, jlong p, jobject o) {}

/* errors and warnings: copies of the session's (no warnings: the stand-in runs no queries) */
JNIEXPORT jlong FN(ITransientWorkbookSessionPtr_1GetErrors)(JNIEnv *env, jclass c, jlong p, jobject o) {
  vec *v = calloc(1, sizeof(vec));
  int i;
  for (i = 0; i < SESSION(p)->errors.size; i++) {
    errmsg *from = SESSION(p)->errors.items[i], *e = calloc(1, sizeof(errmsg));
    e->error = strdup(from->error); e->detail = dup_or_null(from->detail);
    vec_add(v, e);
  }
  return (jlong)(intptr_t)v;
}
JNIEXPORT jlong FN(ITransientWorkbookSessionPtr_1GetWarnings)(JNIEnv *env, jclass c, jlong p, jobject o) { return (jlong)(intptr_t)calloc(1, sizeof(vec)); }
#define VEC(p) ((vec *)(intptr_t)(p))
JNIEXPORT void FN(delete_1DetailedErrorMsgList)(JNIEnv *env, jclass c, jlong p) {
  int i;
  for (i = 0; i < VEC(p)->size; i++) { free(((errmsg *)VEC(p)->items[i])->error); free(((errmsg *)VEC(p)->items[i])->detail); free(VEC(p)->items[i]); }
  free(VEC(p)->items); free(VEC(p));
}
JNIEXPORT jint FN(DetailedErrorMsgList_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return VEC(p)->size; }
JNIEXPORT jlong FN(DetailedErrorMsgList_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) { return (jlong)(intptr_t)VEC(p)->items[i]; }
JNIEXPORT jstring FN(DetailedErrorMsgPtr_1GetError)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, ((errmsg *)(intptr_t)p)->error); }
JNIEXPORT jobject FN(DetailedErrorMsgPtr_1GetDetailsVector)(JNIEnv *env, jclass c, jlong p, jobject o) {
  jobject list = new_list(env);
  if (((errmsg *)(intptr_t)p)->detail) list_add(env, list, ((errmsg *)(intptr_t)p)->detail);
  return list;
}
JNIEXPORT void FN(delete_1WarningMsgList)(JNIEnv *env, jclass c, jlong p) { free(VEC(p)->items); free(VEC(p)); }
JNIEXPORT jint FN(WarningMsgList_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return VEC(p)->size; }

/* A new file in the JVM's temporary folder holding a blank 1x1 PNG; NULL when it can't be written. */
static char *blank_thumbnail(JNIEnv *env) {
  static const unsigned char png[] = {137,80,78,71,13,10,26,10,0,0,0,13,73,72,68,82,0,0,0,1,0,0,0,1,8,6,0,0,0,31,21,196,137,0,0,0,11,
    73,68,65,84,120,156,99,96,0,2,0,0,5,0,1,122,94,171,63,0,0,0,0,73,69,78,68,174,66,96,130};
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jstring key = (*env)->NewStringUTF(env, "java.io.tmpdir");
  char *dir = dup_jstring(env, (*env)->CallStaticObjectMethod(env, sys,
      (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"), key));
  char *path = malloc(strlen(dir ? dir : "/tmp") + 32);
  int fd;
  sprintf(path, "%s/thumbnail-XXXXXX.png", dir ? dir : "/tmp");
  free(dir);
  fd = mkstemps(path, 4);
  if (fd < 0 || write(fd, png, sizeof(png)) != sizeof(png)) { if (fd >= 0) close(fd); free(path); return NULL; }
  close(fd);
  return path;
}

/* the views: copies of the loaded workbook's sheets, so that the vector outlives the session */
JNIEXPORT jlong FN(VQLSessionPtr_1ComputeView)(JNIEnv *env, jclass c, jlong p, jobject o, jboolean userSpecific, jboolean asUser, jboolean thumbnails) {
  vec *v = calloc(1, sizeof(vec));
  wbinfo *w = SESSION(p)->wb;
  int i;
  for (i = 0; w && i < w->views.size; i++) {
    viewinfo *from = w->views.items[i], *view = calloc(1, sizeof(viewinfo));
    view->name = strdup(from->name); view->type = strdup(from->type);
    if (thumbnails) view->thumbnail = blank_thumbnail(env);
    vec_add(v, view);
  }
  return (jlong)(intptr_t)v;
}
JNIEXPORT void FN(delete_1PublishedViewVector)(JNIEnv *env, jclass c, jlong p) {
  int i;
  for (i = 0; i < VEC(p)->size; i++) { free(((viewinfo *)VEC(p)->items[i])->name); free(((viewinfo *)VEC(p)->items[i])->type); free(((viewinfo *)VEC(p)->items[i])->thumbnail); free(VEC(p)->items[i]); }
  free(VEC(p)->items); free(VEC(p));
}
JNIEXPORT jint FN(PublishedViewVector_1size)(JNIEnv *env, jclass c, jlong p, jobject o) { return VEC(p)->size; }
JNIEXPORT jlong FN(PublishedViewVector_1get)(JNIEnv *env, jclass c, jlong p, jobject o, jint i) { return (jlong)(intptr_t)VEC(p)->items[i]; }
#define VIEW(p) ((viewinfo *)(intptr_t)(p))
JNIEXPORT jstring FN(PublishedView_1getViewName)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, VIEW(p)->name); }
JNIEXPORT jstring FN(PublishedView_1getPublishedName)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, VIEW(p)->name); }
JNIEXPORT jstring FN(PublishedView_1getTitle)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, VIEW(p)->name); }
JNIEXPORT jstring FN(PublishedView_1getCaption)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, VIEW(p)->name); }
JNIEXPORT jstring FN(PublishedView_1getFields)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, ""); }
JNIEXPORT jstring FN(PublishedView_1getSheetType)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, VIEW(p)->type); }
JNIEXPORT jstring FN(PublishedView_1getThumbnailPath)(JNIEnv *env, jclass c, jlong p, jobject o) { return jstr(env, VIEW(p)->thumbnail); }
JNIEXPORT jboolean FN(PublishedView_1getUnpublished)(JNIEnv *env, jclass c, jlong p, jobject o) { return JNI_FALSE; }
