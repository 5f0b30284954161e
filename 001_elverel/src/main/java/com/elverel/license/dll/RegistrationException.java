/*
 * Wraps a native registration exception under the package's Exception class, built from a key
 * string through LicenseJNI, with the upcast address held by the parent and this class's own in
 * swigCPtr.
 */
package com.elverel.license.dll;

public class RegistrationException extends Exception {
  private long swigCPtr;

  public RegistrationException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.RegistrationException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(RegistrationException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object once and only when owned, then calls super.delete() so the parent
   * clears its pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_RegistrationException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public RegistrationException(String key) {
    this(LicenseJNI.new_RegistrationException(key), true);
  }

  /**
   * Returns null for a native 0; the clone is wrapped without ownership.
   */
  public Exception Clone() {
    long cPtr = LicenseJNI.RegistrationException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
