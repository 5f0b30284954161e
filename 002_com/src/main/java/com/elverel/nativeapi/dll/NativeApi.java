/*
 * Groups static calls into the engine for version strings and for the HTTP request id used in its
 * logging. Others check that a thread's context is clean on entry and exit, start and stop the
 * server, end the process, and list, lock and create sessions. The rest copy layout and size
 * options. The class holds no state: each method forwards its arguments to NativeApiJNI and, for
 * object results, wraps the returned pointer.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Static entry points into the viz engine library. The first call loads it through NativeApiJNI.
 */
public class NativeApi {
  public static String GetModuleVersion() {
    return NativeApiJNI.GetModuleVersion();
  }

  public static String GetModuleHash() {
    return NativeApiJNI.GetModuleHash();
  }

  public static String GetAppProductVersion() {
    return NativeApiJNI.GetAppProductVersion();
  }

  public static String GetAppExternalVersion() {
    return NativeApiJNI.GetAppExternalVersion();
  }

  public static String GetAppDocumentVersion() {
    return NativeApiJNI.GetAppDocumentVersion();
  }

  /**
   * The engine's return value is passed straight back and is not interpreted here. The Get and
   * Clear calls below take no id and work on the engine's stored one.
   */
  public static String SetHTTPRequestIdForCPPLogging(String request_id) {
    return NativeApiJNI.SetHTTPRequestIdForCPPLogging(request_id);
  }

  public static String GetHTTPRequestIdForCPPLogging() {
    return NativeApiJNI.GetHTTPRequestIdForCPPLogging();
  }

  public static void ClearHTTPRequestIdForCPPLogging() {
    NativeApiJNI.ClearHTTPRequestIdForCPPLogging();
  }

  /**
   * The entry and exit checks share one signature of requestId, sessionId and where, and both hand
   * the engine's String result back unchanged.
   */
  public static String EnforceThreadContextIsCleanOnEntry(String requestId, String sessionId, String where) {
    return NativeApiJNI.EnforceThreadContextIsCleanOnEntry(requestId, sessionId, where);
  }

  public static String EnforceThreadContextIsCleanOnExit(String requestId, String sessionId, String where) {
    return NativeApiJNI.EnforceThreadContextIsCleanOnExit(requestId, sessionId, where);
  }

  public static void ServerInit(StringOptionTable options) {
    // A null options table is sent as a zero pointer through getCPtr, as in
    // ServerStartup_VQLServer.
    NativeApiJNI.ServerInit(StringOptionTable.getCPtr(options), options);
  }

  public static void ServerDeInit() {
    NativeApiJNI.ServerDeInit();
  }

  public static void ServerStartup_VQLServer(StringOptionTable options) {
    NativeApiJNI.ServerStartup_VQLServer(StringOptionTable.getCPtr(options), options);
  }

  public static void ServerShutdown_VQLServer() {
    NativeApiJNI.ServerShutdown_VQLServer();
  }

  public static void TerminateSelf() {
    NativeApiJNI.TerminateSelf();
  }

  public static void ForceTerminateBackgrounder() {
    NativeApiJNI.ForceTerminateBackgrounder();
  }

  public static void ExitImmediatelyWithSuccessForTests() {
    NativeApiJNI.ExitImmediatelyWithSuccessForTests();
  }

  public static void SetExtractQueriesRoleLicense(boolean valid) {
    NativeApiJNI.SetExtractQueriesRoleLicense(valid);
  }

  public static String L18N_GetListSeparator() {
    return NativeApiJNI.L18N_GetListSeparator();
  }

  /**
   * Returns a raw List from the engine, so its element type is not fixed at compile time.
   */
  public static List ListVQLSessions() {
    return NativeApiJNI.ListVQLSessions();
  }

  public static VQLSessionPtr LockInteractiveWorkbookSession(String sessionId) {
    long cPtr = NativeApiJNI.LockInteractiveWorkbookSession(sessionId);
    // The wrapper is built with cMemoryOwn true, unlike the borrowed results in other classes. A
    // zero pointer gives null. Unlocking is a separate call that takes the same sessionId.
    return (cPtr == 0) ? null : new VQLSessionPtr(cPtr, true);
  }

  public static void UnlockInteractiveWorkbookSession(String sessionId) {
    NativeApiJNI.UnlockInteractiveWorkbookSession(sessionId);
  }

  public static VQLSessionPtr CreateAndLockTransientWorkbookSession(CreateTransientSessionArgs args) {
    long cPtr = NativeApiJNI.CreateAndLockTransientWorkbookSession(CreateTransientSessionArgs.getCPtr(args), args);
    // This result is also built with ownership. DestroyTransientWorkbookSession later takes the
    // wrapper and passes its pointer through getCPtr, so a null session becomes 0.
    return (cPtr == 0) ? null : new VQLSessionPtr(cPtr, true);
  }

  public static void DestroyTransientWorkbookSession(VQLSessionPtr session) {
    NativeApiJNI.DestroyTransientWorkbookSession(VQLSessionPtr.getCPtr(session), session);
  }

  public static SetupSessionResponse LoadWorkbookAttributesFromCacheOrParse(String sessionId) {
    long cPtr = NativeApiJNI.LoadWorkbookAttributesFromCacheOrParse(sessionId);
    // Returns a newly owned response wrapper, or null when the engine gives a zero pointer.
    return (cPtr == 0) ? null : new SetupSessionResponse(cPtr, true);
  }

  public static void UpdateVQLSessionDuringTransitionSessionSetup(String sessionId, int clientNum, StringToStringOptionTable sessionParams) {
    // The params table is passed by pointer, with a null table sent as 0. sessionId and clientNum
    // go through unchanged.
    NativeApiJNI.UpdateVQLSessionDuringTransitionSessionSetup(sessionId, clientNum, StringToStringOptionTable.getCPtr(sessionParams), sessionParams);
  }

  public static VizLayoutOptions CopyVLO(VizLayoutOptions options) {
    // The copy is made by the engine and returned in a new owning wrapper, separate from the
    // argument. A null argument is sent as 0.
    long cPtr = NativeApiJNI.CopyVLO(VizLayoutOptions.getCPtr(options), options);
    return (cPtr == 0) ? null : new VizLayoutOptions(cPtr, true);
  }

  public static DashboardSizeOptions CopySizeOptions(DashboardSizeOptions options) {
    long cPtr = NativeApiJNI.CopySizeOptions(DashboardSizeOptions.getCPtr(options), options);
    return (cPtr == 0) ? null : new DashboardSizeOptions(cPtr, true);
  }

  public static void UpdatePhoneLayoutsInAutoGenMode(String sessionId) {
    NativeApiJNI.UpdatePhoneLayoutsInAutoGenMode(sessionId);
  }
}
