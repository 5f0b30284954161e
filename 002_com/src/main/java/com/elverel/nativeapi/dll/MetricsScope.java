/*
 * Wraps a native metrics scope that is opened with a name and a BigInteger filter mask. Emit
 * passes key and value pairs to it, and Close ends it.
 */
package com.elverel.nativeapi.dll;

import java.math.BigInteger;

/**
 * Proxy of the viz engine's native MetricsScope; its methods call the engine through NativeApiJNI.
 */
public class MetricsScope {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MetricsScope(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MetricsScope obj) {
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
        NativeApiJNI.delete_MetricsScope(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public MetricsScope(String name, BigInteger filterBits) {
    // Takes ownership of the new native scope. Close is a separate native call from delete, so a
    // closed scope is freed only when delete or finalize runs.
    this(NativeApiJNI.new_MetricsScope(name, filterBits), true);
  }

  public void Emit(String key, String value) {
    NativeApiJNI.MetricsScope_Emit(swigCPtr, this, key, value);
  }

  public void Close() {
    NativeApiJNI.MetricsScope_Close(swigCPtr, this);
  }
}
