/*
 * Wraps a native connection exception on top of this package's Exception wrapper and reports its
 * message through to_s. getConnectException adopts a native pointer as an owned wrapper, and Clone
 * returns a non-owning Exception view or null.
 */
package com.elverel.license.dll;

public class ConnectException extends Exception {
  private long swigCPtr;

  public ConnectException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.ConnectException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ConnectException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ConnectException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Takes ownership of cPtr, so this wrapper's delete frees it.
   */
  public static ConnectException getConnectException(long cPtr) {
    return new ConnectException(cPtr, true);
  }

  public String getMessage() {
    return to_s();
  }

  public ConnectException(String pwhat) {
    this(LicenseJNI.new_ConnectException(pwhat), true);
  }

  /**
   * A native result of 0 gives null; otherwise the returned Exception does not own the clone.
   */
  public Exception Clone() {
    long cPtr = LicenseJNI.ConnectException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
