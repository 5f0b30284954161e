/*
 * Wraps a native activation error for an invalid license model, built from a message. The
 * constructor gives the parent the upcast address and keeps the subtype address here. delete()
 * frees the native object only if it is owned, then the parent chain clears its own address.
 */
package com.elverel.license.dll;

public class InvalidLicenseModelException extends ActivationException {
  private long swigCPtr;

  public InvalidLicenseModelException(long cPtr, boolean bFutureUse) {
    super(LicenseJNI.InvalidLicenseModelException_SWIGUpcast(cPtr), bFutureUse);
    swigCPtr = cPtr;
  }

  public static long getCPtr(InvalidLicenseModelException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_InvalidLicenseModelException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * No getMessage override here, so the inherited one produces the text.
   */
  public InvalidLicenseModelException(String msg) {
    this(LicenseJNI.new_InvalidLicenseModelException(msg), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.InvalidLicenseModelException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
