/*
 * Exposes one static call that logs current telemetry state from two option tables, one holding
 * session attributes and one holding request attributes. That call uses no instance state; the
 * pointer and ownership flag here matter only to delete and finalize.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ServerTelemetryScope; its methods call the engine through NativeApiJNI.
 */
public class ServerTelemetryScope {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ServerTelemetryScope(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServerTelemetryScope obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_ServerTelemetryScope(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null table is turned into pointer 0 by getCPtr before the native call.
   */
  public static void LogCurrentState(StringOptionTable sessionAttrs, StringOptionTable requestAttrs) {
    NativeApiJNI.ServerTelemetryScope_LogCurrentState(StringOptionTable.getCPtr(sessionAttrs), sessionAttrs, StringOptionTable.getCPtr(requestAttrs), requestAttrs);
  }
}
