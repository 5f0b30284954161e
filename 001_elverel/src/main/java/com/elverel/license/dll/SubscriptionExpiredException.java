/*
 * Proxy for a native expired-subscription exception derived from ExpiredException, built from
 * zero, one or two DateTime values whose addresses go to the matching native constructor. Messages
 * come from the native to_s, and delete frees this level before the base.
 */
package com.elverel.license.dll;

public class SubscriptionExpiredException extends ExpiredException {
  private long swigCPtr;

  public SubscriptionExpiredException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.SubscriptionExpiredException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(SubscriptionExpiredException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_SubscriptionExpiredException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Wraps an existing native address and takes ownership, so this wrapper's delete frees it.
   */
  public static SubscriptionExpiredException getSubscriptionExpiredException(long cPtr){
    return new SubscriptionExpiredException(cPtr, true);
  }

  public String getMessage() {
    return to_s();
  }

  public SubscriptionExpiredException(DateTime arg0, DateTime arg1) {
    // Each DateTime passes as address plus object so it stays reachable during the native
    // constructor.
    this(LicenseJNI.new_SubscriptionExpiredException__SWIG_0(DateTime.getCPtr(arg0), arg0, DateTime.getCPtr(arg1), arg1), true);
  }

  public SubscriptionExpiredException(DateTime arg0) {
    this(LicenseJNI.new_SubscriptionExpiredException__SWIG_1(DateTime.getCPtr(arg0), arg0), true);
  }

  public SubscriptionExpiredException() {
    this(LicenseJNI.new_SubscriptionExpiredException__SWIG_2(), true);
  }

  public Exception Clone(){
    // A zero address gives null; any other is wrapped without ownership.
    long cPtr = LicenseJNI.SubscriptionExpiredException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
