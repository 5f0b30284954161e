/*
 * Wraps a native no-license exception, with or without a key string, and passes an upcast address
 * to UnlicensedException while swigCPtr keeps this class's own address for its native calls and
 * cleanup.
 */
package com.elverel.license.dll;

public class NoLicenseException extends UnlicensedException {
  private long swigCPtr;

  public NoLicenseException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.NoLicenseException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(NoLicenseException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_NoLicenseException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Takes ownership of the given native pointer, so calling delete on the result frees it.
   */
  public static NoLicenseException getNoLicenseException(long cPtr) {
    return new NoLicenseException(cPtr, true);
  }

/**
 * The message text is the to_s() result from the native object, not a string stored in Java.
 */
public String getMessage() {
    return (to_s());
  }

  public NoLicenseException() {
    this(LicenseJNI.new_NoLicenseException__SWIG_0(), true);
  }

  public NoLicenseException(String key) {
    this(LicenseJNI.new_NoLicenseException__SWIG_1(key), true);
  }

  /**
   * Yields null for a native 0; the clone is wrapped without ownership.
   */
  public Exception Clone() {
    long cPtr = LicenseJNI.NoLicenseException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
