/*
 * Proxy for a native string exception that extends InternalException; delete releases this level
 * when owned and then the base's. Clone returns null for a zero address and otherwise a non-owning
 * Exception wrapper, so cloning never transfers the duty to free memory.
 */
package com.elverel.license.dll;

public class StringException extends InternalException {
  private long swigCPtr;

  public StringException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.StringException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_StringException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public StringException(String arg0) {
    this(LicenseJNI.new_StringException(arg0), true);
  }

  public Exception Clone(){
    long cPtr = LicenseJNI.StringException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
