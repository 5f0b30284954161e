/*
 * Proxy for a native expired-trial exception under ExpiredException, built from zero, one or two
 * DateTime values passed by address to the matching native constructor. getMessage reads native
 * text through to_s, and delete releases this level before the base.
 */
package com.elverel.license.dll;

public class TrialExpiredException extends ExpiredException {
  private long swigCPtr;

  public TrialExpiredException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.TrialExpiredException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(TrialExpiredException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_TrialExpiredException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Wraps an existing native address as its owner, so delete frees it.
   */
  public static TrialExpiredException getTrialExpiredException(long cPtr){
    return new TrialExpiredException(cPtr, true);
  }

  public String getMessage() {
    return to_s();
  }

  public TrialExpiredException(DateTime arg0, DateTime arg1) {
    // Each DateTime passes with its address so it cannot be collected during the native call.
    this(LicenseJNI.new_TrialExpiredException__SWIG_0(DateTime.getCPtr(arg0), arg0, DateTime.getCPtr(arg1), arg1), true);
  }

  public TrialExpiredException(DateTime arg0) {
    this(LicenseJNI.new_TrialExpiredException__SWIG_1(DateTime.getCPtr(arg0), arg0), true);
  }

  public TrialExpiredException() {
    this(LicenseJNI.new_TrialExpiredException__SWIG_2(), true);
  }

  public Exception Clone(){
    long cPtr = LicenseJNI.TrialExpiredException_Clone(swigCPtr, this);
    // Null for a zero address; otherwise a wrapper that does not own the clone.
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
