/*
 * Wraps a native offline-activation exception, built from a key string through LicenseJNI, with
 * ActivationException holding the upcast address and swigCPtr this class's own.
 */
package com.elverel.license.dll;

public class OfflineActivationException extends ActivationException {
  private long swigCPtr;

  public OfflineActivationException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.OfflineActivationException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(OfflineActivationException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object once and only when owned, then the parent clears its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_OfflineActivationException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public OfflineActivationException(String key) {
    this(LicenseJNI.new_OfflineActivationException(key), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.OfflineActivationException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
