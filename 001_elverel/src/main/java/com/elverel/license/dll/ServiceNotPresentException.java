/*
 * Proxy for a native exception object under the package's own Exception wrapper; delete frees this
 * level when owned, then lets the base release its upcast address.
 */
package com.elverel.license.dll;

public class ServiceNotPresentException extends Exception {
  private long swigCPtr;

  public ServiceNotPresentException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.ServiceNotPresentException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServiceNotPresentException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ServiceNotPresentException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ServiceNotPresentException(String arg0) {
    this(LicenseJNI.new_ServiceNotPresentException(arg0), true);
  }

  public Exception Clone(){
    // A zero address yields null; any other is wrapped without ownership, so this wrapper never
    // frees the clone.
    long cPtr = LicenseJNI.ServiceNotPresentException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
