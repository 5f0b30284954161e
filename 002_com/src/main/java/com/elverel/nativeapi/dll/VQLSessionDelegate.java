/*
 * Runs a named command in a namespace against the session picked by its id string, with arguments
 * in a StringOptionTable, and returns the native result string. The call is static and takes the
 * session id rather than a VQLSessionPtr, so no session wrapper is needed.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native VQLSessionDelegate; its methods call the engine through NativeApiJNI.
 */
public class VQLSessionDelegate {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VQLSessionDelegate(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VQLSessionDelegate obj) {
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
        NativeApiJNI.delete_VQLSessionDelegate(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * A null args table reaches the engine as pointer 0 through getCPtr.
   */
  public static String ExecuteCommandForSessionInternal(String sessionId, String commandNamespace, String command, StringOptionTable args) {
    return NativeApiJNI.VQLSessionDelegate_ExecuteCommandForSessionInternal(sessionId, commandNamespace, command, StringOptionTable.getCPtr(args), args);
  }
}
