/*
 * Wraps a native internal licensing error built from a message, deriving directly from the base
 * Exception wrapper. Its delete() frees the subtype object and clears the shared ownership flag
 * first, so the base delete() only zeroes its address.
 */
package com.elverel.license.dll;

public class InternalException extends Exception {
  private long swigCPtr;

  public InternalException(long cPtr, boolean bFutureUse) {
    super(LicenseJNI.InternalException_SWIGUpcast(cPtr), bFutureUse);
    swigCPtr = cPtr;
  }

  public static long getCPtr(InternalException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_InternalException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static InternalException getInternalException(long cPtr) {
    return new InternalException(cPtr, true);
  }

  public String getMessage() {
    return to_s();
  }

  public InternalException(String msg) {
    this(LicenseJNI.new_InternalException(msg), true);
  }

  /**
   * The clone is wrapped as a base Exception that does not own it, and a zero address becomes
   * null.
   */
  public Exception Clone() {
    long cPtr = LicenseJNI.InternalException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
