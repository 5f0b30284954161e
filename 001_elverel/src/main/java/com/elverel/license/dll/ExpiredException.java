/*
 * Wraps a native expired-license error, a subtype of the unlicensed error, that carries the
 * expiration date and the date that was required. The constructor hands an upcast address to the
 * parent chain and keeps the subtype's own address here for its accessors. Deletion frees the
 * subtype object, then lets the parent clear its own address.
 */
package com.elverel.license.dll;

public class ExpiredException extends UnlicensedException {
  private long swigCPtr;

  public ExpiredException(long cPtr, boolean bFutureUse) {
    super(LicenseJNI.ExpiredException_SWIGUpcast(cPtr), bFutureUse);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ExpiredException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * The ownership flag is the inherited one, so clearing it here before super.delete() leaves the
   * parent only zeroing its address, and the same native object is never freed twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ExpiredException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static ExpiredException getExpiredException(long cPtr) {
    return new ExpiredException(cPtr, true);
  }

  public String getMessage() {
    return to_s();
  }

  public ExpiredException(String msg, DateTime expiration, DateTime requiredDate) {
    this(LicenseJNI.new_ExpiredException__SWIG_0(msg, DateTime.getCPtr(expiration), expiration, DateTime.getCPtr(requiredDate), requiredDate), true);
  }

  public ExpiredException(ExpiredException e) {
    this(LicenseJNI.new_ExpiredException__SWIG_1(ExpiredException.getCPtr(e), e), true);
  }

  public DateTime GetExpiration() {
    return new DateTime(LicenseJNI.ExpiredException_GetExpiration(swigCPtr, this), true);
  }

  public DateTime GetRequiredDate() {
    return new DateTime(LicenseJNI.ExpiredException_GetRequiredDate(swigCPtr, this), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.ExpiredException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
