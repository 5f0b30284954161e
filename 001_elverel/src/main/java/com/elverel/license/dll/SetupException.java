/*
 * Proxy for a native setup exception under the package's Exception wrapper, whose getMessage
 * returns the native text through to_s.
 */
package com.elverel.license.dll;

public class SetupException extends Exception {
  private long swigCPtr;

  public SetupException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.SetupException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(SetupException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_SetupException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Takes ownership of an existing native address, so the new wrapper frees it on delete.
   */
  public static SetupException getSetupException(long cPtr){
    return new SetupException(cPtr, true);
  }

  public String getMessage() {
    return to_s();
  }

  public SetupException(String arg0) {
    this(LicenseJNI.new_SetupException(arg0), true);
  }

  public Exception Clone(){
    // Zero becomes null; any other address is wrapped without ownership.
    long cPtr = LicenseJNI.SetupException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
