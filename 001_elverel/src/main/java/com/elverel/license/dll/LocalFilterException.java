/*
 * Wraps a native exception object as a subclass of InternalException: this class keeps the derived
 * pointer, while the base class receives the upcast pointer to the same native object.
 */
package com.elverel.license.dll;

public class LocalFilterException extends InternalException {
  private long swigCPtr;

  public LocalFilterException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.LocalFilterException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(LocalFilterException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the derived object first and clears the inherited ownership flag, so super.delete() runs
   * with ownership already cleared.
   */
  public synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_LocalFilterException(swigCPtr);
    }
    swigCPtr = 0;
    super.delete();
  }

  public LocalFilterException(String reason) {
    this(LicenseJNI.new_LocalFilterException(reason), true);
  }

  /**
   * Wraps the native clone as non-owning, or returns null when the native result is zero.
   */
  public Exception Clone() {
    long cPtr = LicenseJNI.LocalFilterException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
