/*
 * Static facade over NativeApiDataServerJNI for process-wide native calls: module version and
 * hash, the HTTP request id used by native logging, application version strings, and the server
 * lifecycle from init and startup through shutdown and termination. Option tables go across as
 * their native address together with the wrapper, and no method does work beyond forwarding.
 */
package com.elverel.nativeapi.dataserver.dll;

public class NativeApiDataServer {
  public static String GetModuleVersion() {
    return NativeApiDataServerJNI.GetModuleVersion();
  }
  
  public static String GetModuleHash() {
    return NativeApiDataServerJNI.GetModuleHash();
  }
  
  public static String SetHTTPRequestIdForCPPLogging(String request_id) {
    return NativeApiDataServerJNI.SetHTTPRequestIdForCPPLogging(request_id);
  }
  
  public static String GetHTTPRequestIdForCPPLogging() {
    return NativeApiDataServerJNI.GetHTTPRequestIdForCPPLogging();
  }
  
  public static void ClearHTTPRequestIdForCPPLogging() {
    NativeApiDataServerJNI.ClearHTTPRequestIdForCPPLogging();
  }
  
  /**
   * This boolean overload and the parameterless one below map to two separate native entries,
   * __SWIG_0 and __SWIG_1, so the parameterless form is not this call with a flag fixed on the
   * Java side.
   */
  public static String GetAppProductVersion(boolean vizText) {
    return NativeApiDataServerJNI.GetAppProductVersion__SWIG_0(vizText);
  }
  
  public static String GetAppProductVersion() {
    return NativeApiDataServerJNI.GetAppProductVersion__SWIG_1();
  }
  
  public static String GetAppExternalVersion(boolean vizText) {
    return NativeApiDataServerJNI.GetAppExternalVersion__SWIG_0(vizText);
  }
  
  public static String GetAppExternalVersion() {
    return NativeApiDataServerJNI.GetAppExternalVersion__SWIG_1();
  }
  
  public static String GetAppDocumentVersion() {
    return NativeApiDataServerJNI.GetAppDocumentVersion();
  }
  
  public static void ServerInit(StringOptionTable options) {
    // getCPtr turns a null table into address zero, so a null options argument reaches native code
    // as a zero pointer; the wrapper is passed too so it stays reachable during the call.
    NativeApiDataServerJNI.ServerInit(StringOptionTable.getCPtr(options), options);
  }
  
  public static void ServerDeInit() {
    NativeApiDataServerJNI.ServerDeInit();
  }
  
  public static void InitializeForegroundThread() {
    NativeApiDataServerJNI.InitializeForegroundThread();
  }
  
  public static void TerminateSelf() {
    NativeApiDataServerJNI.TerminateSelf();
  }
  
  public static void ForceTerminateBackgrounder() {
    NativeApiDataServerJNI.ForceTerminateBackgrounder();
  }
  
  public static void ExitImmediatelyWithSuccessForTests() {
    NativeApiDataServerJNI.ExitImmediatelyWithSuccessForTests();
  }
  
  public static void ServerStartup_DataServer(StringOptionTable options) {
    NativeApiDataServerJNI.ServerStartup_DataServer(StringOptionTable.getCPtr(options), options);
  }
  
  public static void ServerShutdown_DataServer() {
    NativeApiDataServerJNI.ServerShutdown_DataServer();
  }
  
}
