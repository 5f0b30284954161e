/*
 * Wraps a native activation-error object so it can be thrown as a Java exception. The constructor
 * gives the parent Exception wrapper an upcast pointer and keeps the derived pointer here. delete
 * releases this level before the parent's.
 */
package com.elverel.license.dll;

public class ActivationException extends Exception {
  private long swigCPtr;

  public ActivationException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.ActivationException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ActivationException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Clearing the ownership flag before the native delete means a second delete call, or the
    // finalizer after an explicit delete, skips the free.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ActivationException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static ActivationException getActivationException(long cPtr) {
      return new ActivationException(cPtr, true);
  }

  public String getMessage() {
      return to_s();
  }

  public ActivationException(String text) {
    this(LicenseJNI.new_ActivationException(text), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.ActivationException_Clone(swigCPtr, this);
    // The returned wrapper is created with ownership false, so deleting it never frees the cloned
    // native object.
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
