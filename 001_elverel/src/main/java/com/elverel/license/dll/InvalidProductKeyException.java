/*
 * Wraps a native activation error for a rejected product key, made from a message string.
 * Ownership follows the rest of the hierarchy: one shared flag decides whether delete() frees the
 * native object, and it is cleared before the parent's delete runs.
 */
package com.elverel.license.dll;

public class InvalidProductKeyException extends ActivationException {
  private long swigCPtr;

  public InvalidProductKeyException(long cPtr, boolean bFutureUse) {
    super(LicenseJNI.InvalidProductKeyException_SWIGUpcast(cPtr), bFutureUse);
    swigCPtr = cPtr;
  }

  public static long getCPtr(InvalidProductKeyException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_InvalidProductKeyException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public InvalidProductKeyException(String msg) {
    this(LicenseJNI.new_InvalidProductKeyException(msg), true);
  }

  /**
   * A non-zero clone comes back as a base Exception with ownership false, so its delete() never
   * frees it.
   */
  public Exception Clone() {
    long cPtr = LicenseJNI.InvalidProductKeyException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
