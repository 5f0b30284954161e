/*
 * Wraps a native metrics output that is created from a path and then configured with a row
 * definition and a root context id. It can then write a header and be registered or unregistered
 * with the engine. The path constructor makes this wrapper the owner until disown is called.
 */
package com.elverel.nativeapi.dll;

import java.math.BigInteger;

/**
 * Proxy of the viz engine's native MetricsOutput; its methods call the engine through NativeApiJNI.
 */
public class MetricsOutput {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MetricsOutput(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MetricsOutput obj) {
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
        NativeApiJNI.delete_MetricsOutput(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MetricsOutput(String path) {
    // Creates the native output for the given path and takes ownership of it.
    this(NativeApiJNI.new_MetricsOutput(path), true);
  }

  public void SetRowDefinition(String rowDefinition) {
    NativeApiJNI.MetricsOutput_SetRowDefinition(swigCPtr, this, rowDefinition);
  }

  public void SetRootContextId(BigInteger contextId) {
    NativeApiJNI.MetricsOutput_SetRootContextId(swigCPtr, this, contextId);
  }

  public void InitializeRootContext(BigInteger contextId) {
    NativeApiJNI.MetricsOutput_InitializeRootContext(swigCPtr, this, contextId);
  }

  public void WriteHeader() {
    NativeApiJNI.MetricsOutput_WriteHeader(swigCPtr, this);
  }

  public void Register() {
    NativeApiJNI.MetricsOutput_Register(swigCPtr, this);
  }

  public void Unregister() {
    NativeApiJNI.MetricsOutput_Unregister(swigCPtr, this);
  }

  /**
   * Hands the native object to the engine, which frees it; this wrapper no longer does.
   */
  public void disown() {
    // Clearing the flag makes delete and finalize skip the native free and only zero the handle.
    // The handle itself is kept, so the other methods still reach the native object.
    swigCMemOwn = false;
  }
}
