/*
 * Specializes the activation-error wrapper for the already-activated case, layering its own native
 * pointer over the ActivationException one.
 */
package com.elverel.license.dll;

public class AlreadyActivatedException extends ActivationException {
  private long swigCPtr;

  public AlreadyActivatedException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.AlreadyActivatedException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(AlreadyActivatedException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The shared flag is cleared here, so the ActivationException.delete called next finds it
      // false, skips its own native delete and only zeroes its pointer.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_AlreadyActivatedException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public AlreadyActivatedException(String text) {
    this(LicenseJNI.new_AlreadyActivatedException(text), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.AlreadyActivatedException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
