/*
 * Wraps a native exception for exceeding extra activations, created from a key string through
 * LicenseJNI and passed upcast to ActivationException while swigCPtr keeps this class's own
 * address.
 */
package com.elverel.license.dll;

public class MaxExtraActivationsException extends ActivationException {
  private long swigCPtr;

  public MaxExtraActivationsException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.MaxExtraActivationsException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MaxExtraActivationsException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Releases the native object at most once and only when owned, then lets the parent release its
   * pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_MaxExtraActivationsException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public MaxExtraActivationsException(String key) {
    this(LicenseJNI.new_MaxExtraActivationsException(key), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.MaxExtraActivationsException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
