/*
 * Turns a mnemonic list string into a metrics bit mask held in a BigInteger. The conversion is a
 * static call, so it needs no instance and raises no question of ownership.
 */
package com.elverel.nativeapi.dll;

import java.math.BigInteger;

/**
 * Proxy of the viz engine's native MetricsBitsUtils; its methods call the engine through NativeApiJNI.
 */
public class MetricsBitsUtils {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MetricsBitsUtils(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MetricsBitsUtils obj) {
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
        NativeApiJNI.delete_MetricsBitsUtils(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The result has the BigInteger type taken by MetricsManager.SetBits and ClearBits and by the
   * filterBits argument of MetricsScope. The string goes to the engine unchanged.
   */
  public static BigInteger GetMetricsBitsFromMnemonicList(String mnemonics) {
    return NativeApiJNI.MetricsBitsUtils_GetMetricsBitsFromMnemonicList(mnemonics);
  }
}
