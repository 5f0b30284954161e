/*
 * Wraps a native exception for exceeding the rehost limit: the key-string constructor creates an
 * owned native object, and ActivationException receives the upcast address while swigCPtr keeps
 * this class's own.
 */
package com.elverel.license.dll;

public class MaxRehostsExceededException extends ActivationException {
  private long swigCPtr;

  public MaxRehostsExceededException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.MaxRehostsExceededException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(MaxRehostsExceededException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Calls the native destructor only when the wrapper owns the object, then zeroes swigCPtr so
   * later calls skip it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_MaxRehostsExceededException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public MaxRehostsExceededException(String key) {
    this(LicenseJNI.new_MaxRehostsExceededException(key), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.MaxRehostsExceededException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
