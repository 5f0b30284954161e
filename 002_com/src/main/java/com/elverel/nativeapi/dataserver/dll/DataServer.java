/*
 * Wraps the native data server: GetSingleton yields a non-owning wrapper around the native
 * instance, and its instance methods forward that address to NativeApiDataServerJNI to list
 * sessions, counters and extract GUIDs and to fetch or release query results. Static Dispatch
 * sends a function name with two option tables and returns the native reply string.
 */
package com.elverel.nativeapi.dataserver.dll;

import java.util.List;

public class DataServer {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public DataServer(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(DataServer obj)
  {
     return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  public synchronized void delete()
  {
    // For an owning wrapper this clears the ownership flag and throws
    // UnsupportedOperationException before zeroing swigCPtr, so the address is kept; non-owning
    // wrappers, such as those from GetSingleton, just drop it.
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }
  
  public static DataServer GetSingleton() {
    long cPtr = NativeApiDataServerJNI.DataServer_GetSingleton();
    // A zero address from native code becomes null; otherwise the wrapper does not own the
    // instance.
    return (cPtr == 0) ? null : new DataServer(cPtr, false);
  }
  
  public static String Dispatch(String func, StringOptionTable options, StringOptionTable sensitiveOptions) {
    return NativeApiDataServerJNI.DataServer_Dispatch(func, StringOptionTable.getCPtr(options), options, StringOptionTable.getCPtr(sensitiveOptions), sensitiveOptions);
  }
  
  public static void CloseAllExtractProtocols(String extractPrefix) {
    NativeApiDataServerJNI.DataServer_CloseAllExtractProtocols(extractPrefix);
  }
  
  public List GetExtractGuidsCurrentlyInUseBySessions() {
    return NativeApiDataServerJNI.DataServer_GetExtractGuidsCurrentlyInUseBySessions(swigCPtr, this);
  }
  
  public List ListSessions() {
    return NativeApiDataServerJNI.DataServer_ListSessions(swigCPtr, this);
  }
  
  public List GetCounters() {
    return NativeApiDataServerJNI.DataServer_GetCounters(swigCPtr, this);
  }
  
  public boolean CanNativeLayerAllocateResources() {
    return NativeApiDataServerJNI.DataServer_CanNativeLayerAllocateResources(swigCPtr, this);
  }
  
  public QueryResultPtr GetQueryResult(String result_path) {
    // The returned wrapper owns its native handle and passes it to delete_QueryResultPtr on delete
    // or finalization; ReleaseQueryResultPtr hands such a handle back by address.
    return new QueryResultPtr(NativeApiDataServerJNI.DataServer_GetQueryResult(swigCPtr, this, result_path), true);
  }
  
  public void ReleaseQueryResultPtr(QueryResultPtr queryResult) {
    NativeApiDataServerJNI.DataServer_ReleaseQueryResultPtr(swigCPtr, this, QueryResultPtr.getCPtr(queryResult), queryResult);
  }
  
}
