/*
 * Reaches the engine's metrics manager through GetInstance and sets or clears bits in its mask,
 * with each mask given as a BigInteger.
 */
package com.elverel.nativeapi.dll;

import java.math.BigInteger;

/**
 * Proxy of the viz engine's native MetricsManager; its methods call the engine through NativeApiJNI.
 */
public class MetricsManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MetricsManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MetricsManager obj) {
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
        NativeApiJNI.delete_MetricsManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static MetricsManager GetInstance() {
    long cPtr = NativeApiJNI.MetricsManager_GetInstance();
    // The instance is wrapped without ownership, so delete on it never frees the native manager.
    // Each call makes a new wrapper, and a zero pointer yields null.
    return (cPtr == 0) ? null : new MetricsManager(cPtr, false);
  }

  public void SetBits(BigInteger bits) {
    NativeApiJNI.MetricsManager_SetBits(swigCPtr, this, bits);
  }

  public void ClearBits(BigInteger bits) {
    NativeApiJNI.MetricsManager_ClearBits(swigCPtr, this, bits);
  }
}
