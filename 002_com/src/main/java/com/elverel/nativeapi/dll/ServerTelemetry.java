package com.elverel.nativeapi.dll;

import java.math.BigInteger;

/**
 * Proxy of the viz engine's native ServerTelemetry; its methods call the engine through NativeApiJNI.
 */
public class ServerTelemetry {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ServerTelemetry(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServerTelemetry obj) {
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
        NativeApiJNI.delete_ServerTelemetry(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ServerTelemetry(BigInteger contextId) {
    this(NativeApiJNI.new_ServerTelemetry(contextId), true);
  }

  public void Register() {
    NativeApiJNI.ServerTelemetry_Register(swigCPtr, this);
  }

  public void Unregister() {
    NativeApiJNI.ServerTelemetry_Unregister(swigCPtr, this);
  }

  /**
   * Hands the native object to the engine, which frees it; this wrapper no longer does.
   */
  public void disown() {
    swigCMemOwn = false;
  }
}
