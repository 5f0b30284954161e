package com.elverel.nativeapi.dataserver.dll;

import java.util.List;

/**
 * Declares the native entry points that every wrapper class in this package calls, and loads the
 * native library once when the class is initialized. Functions acting on an object take its raw
 * address as a long plus the wrapper itself; constructors return a new address as a long, and
 * delete functions take one. Static functions, such as version queries and server lifecycle calls,
 * take only plain values.
 */
public class NativeApiDataServerJNI {
  static {
    // Loading sits in the static initializer, so the first wrapper call into this class triggers
    // it, and a failure ends the whole process with exit status 1 after printing the error to
    // standard output instead of raising an exception to the caller.
    try {
        System.loadLibrary("tabnativeapidataserver");
    } catch (UnsatisfiedLinkError e) {
      System.out.println("Native code library 'tabnativeapidataserver' or a dependent library failed to load. \n" + e);
      System.exit(1);
    }
  }

  /**
   * Vector entries: two constructors, with and without an initial size, then size, capacity and
   * element access, each addressed by the vector's pointer.
   */
  public final static native long new_TStringVector__SWIG_0();
  public final static native long new_TStringVector__SWIG_1(long jarg1);
  /**
   * Passing the wrapper next to its address gives native code a live reference for the length of
   * the call, so the wrapper cannot be collected and its finalizer cannot free the native object
   * while the call runs.
   */
  public final static native long TStringVector__Size(long jarg1, TStringVector jarg1_);
  public final static native long TStringVector_capacity(long jarg1, TStringVector jarg1_);
  public final static native void TStringVector_reserve(long jarg1, TStringVector jarg1_, long jarg2);
  public final static native boolean TStringVector_isEmpty(long jarg1, TStringVector jarg1_);
  public final static native void TStringVector_clear(long jarg1, TStringVector jarg1_);
  public final static native void TStringVector_add(long jarg1, TStringVector jarg1_, String jarg2);
  public final static native void TStringVector_push(long jarg1, TStringVector jarg1_, String jarg2);
  public final static native String TStringVector_get(long jarg1, TStringVector jarg1_, int jarg2);
  public final static native void TStringVector_set(long jarg1, TStringVector jarg1_, int jarg2, String jarg3);
  public final static native void delete_TStringVector(long jarg1);
  /**
   * Three smart-pointer constructors: from a raw QueryResult, empty, and as a copy of another
   * pointer; the two dereference entries and Get return a raw QueryResult address.
   */
  public final static native long new_QueryResultPtr__SWIG_0(long jarg1, QueryResult jarg1_);
  public final static native long new_QueryResultPtr__SWIG_1();
  public final static native long new_QueryResultPtr__SWIG_2(long jarg1, QueryResultPtr jarg1_);
  public final static native void delete_QueryResultPtr(long jarg1);
  public final static native long QueryResultPtr___ref__(long jarg1, QueryResultPtr jarg1_);
  public final static native long QueryResultPtr___deref__(long jarg1, QueryResultPtr jarg1_);
  public final static native long QueryResultPtr_Get(long jarg1, QueryResultPtr jarg1_);
  public final static native byte[] QueryResultPtr_buffer(long jarg1, QueryResultPtr jarg1_);
  public final static native String GetModuleVersion();
  public final static native String GetModuleHash();
  /**
   * Counter lookups are static and keyed by name; List results carry no element type, so callers
   * cast elements themselves.
   */
  public final static native long Counters_Get(String jarg1);
  public final static native List Counters_GetRegisteredCounterNames();
  public final static native long new_Counters();
  public final static native void delete_Counters(long jarg1);
  public final static native String SetHTTPRequestIdForCPPLogging(String jarg1);
  public final static native String GetHTTPRequestIdForCPPLogging();
  public final static native void ClearHTTPRequestIdForCPPLogging();
  /**
   * Three option table kinds follow: a plain key-value table with lookup and key listing, an
   * ordered table that only accepts puts, and a table keyed by two strings.
   */
  public final static native void StringOptionTable_put(long jarg1, StringOptionTable jarg1_, String jarg2, String jarg3);
  public final static native String StringOptionTable_get(long jarg1, StringOptionTable jarg1_, String jarg2);
  public final static native List StringOptionTable_getKeys(long jarg1, StringOptionTable jarg1_);
  public final static native long new_StringOptionTable();
  public final static native void delete_StringOptionTable(long jarg1);
  public final static native void OrderedStringOptionTable_put(long jarg1, OrderedStringOptionTable jarg1_, String jarg2, String jarg3);
  public final static native long new_OrderedStringOptionTable();
  public final static native void delete_OrderedStringOptionTable(long jarg1);
  public final static native void StringToStringOptionTable_put(long jarg1, StringToStringOptionTable jarg1_, String jarg2, String jarg3, String jarg4);
  public final static native long new_StringToStringOptionTable();
  public final static native void delete_StringToStringOptionTable(long jarg1);
  /**
   * __SWIG_0 and __SWIG_1 are the two overloads of one native function, with and without the
   * boolean argument.
   */
  public final static native String GetAppProductVersion__SWIG_0(boolean jarg1);
  public final static native String GetAppProductVersion__SWIG_1();
  public final static native String GetAppExternalVersion__SWIG_0(boolean jarg1);
  public final static native String GetAppExternalVersion__SWIG_1();
  public final static native String GetAppDocumentVersion();
  public final static native byte[] QueryResult_buffer(long jarg1, QueryResult jarg1_);
  public final static native long new_QueryResult();
  public final static native long DataServer_GetSingleton();
  /**
   * Each option table arrives as an address and a wrapper; address zero stands for a null table on
   * the Java side.
   */
  public final static native String DataServer_Dispatch(String jarg1, long jarg2, StringOptionTable jarg2_, long jarg3, StringOptionTable jarg3_);
  public final static native void DataServer_CloseAllExtractProtocols(String jarg1);
  public final static native List DataServer_GetExtractGuidsCurrentlyInUseBySessions(long jarg1, DataServer jarg1_);
  public final static native List DataServer_ListSessions(long jarg1, DataServer jarg1_);
  public final static native List DataServer_GetCounters(long jarg1, DataServer jarg1_);
  public final static native boolean DataServer_CanNativeLayerAllocateResources(long jarg1, DataServer jarg1_);
  /**
   * Returns the address of a new QueryResultPtr, which DataServer wraps as owning.
   */
  public final static native long DataServer_GetQueryResult(long jarg1, DataServer jarg1_, String jarg2);
  public final static native void DataServer_ReleaseQueryResultPtr(long jarg1, DataServer jarg1_, long jarg2, QueryResultPtr jarg2_);
  public final static native void ServerInit(long jarg1, StringOptionTable jarg1_);
  public final static native void ServerDeInit();
  public final static native void InitializeForegroundThread();
  public final static native void TerminateSelf();
  public final static native void ForceTerminateBackgrounder();
  public final static native void ExitImmediatelyWithSuccessForTests();
  public final static native void ServerStartup_DataServer(long jarg1, StringOptionTable jarg1_);
  public final static native void ServerShutdown_DataServer();
}
