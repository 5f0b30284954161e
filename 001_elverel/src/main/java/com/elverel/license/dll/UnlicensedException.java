package com.elverel.license.dll;

/**
 * Wraps a native error saying that no valid license is in force; the base of the no-license and
 * expiry errors.
 * delete frees the derived object before the base drops its pointer.
 */
public class UnlicensedException extends Exception {
  private long swigCPtr;

  public UnlicensedException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.UnlicensedException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(UnlicensedException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_UnlicensedException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Takes ownership of cPtr, so the caller must not free it again.
   */
  public static UnlicensedException getUnlicensedException(long cPtr){
    return new UnlicensedException(cPtr, true);
  }

  /**
   * The message is read from the native object through to_s on every call.
   */
  public String getMessage() {
    return to_s();
  }

  public UnlicensedException(String arg0) {
    this(LicenseJNI.new_UnlicensedException(arg0), true);
  }

  public Exception Clone(){
    long cPtr = LicenseJNI.UnlicensedException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
