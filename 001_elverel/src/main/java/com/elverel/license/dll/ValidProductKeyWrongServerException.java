package com.elverel.license.dll;

/**
 * Wraps a native error raised when a product key is valid but belongs to another server.
 * delete frees the derived object before the base drops its pointer.
 */
public class ValidProductKeyWrongServerException extends Exception {
  private long swigCPtr;

  public ValidProductKeyWrongServerException(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.ValidProductKeyWrongServerException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ValidProductKeyWrongServerException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ValidProductKeyWrongServerException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Takes ownership of cPtr, so the caller must not free it again.
   */
  public static ValidProductKeyWrongServerException getValidProductKeyWrongServerException(long cPtr){
    return new ValidProductKeyWrongServerException(cPtr, true);
  }

  /**
   * The message is read from the native object through to_s on every call.
   */
  public String getMessage() {
    return to_s();
  }

  public ValidProductKeyWrongServerException(String arg0) {
    this(LicenseJNI.new_ValidProductKeyWrongServerException(arg0), true);
  }

  public Exception Clone(){
    long cPtr = LicenseJNI.ValidProductKeyWrongServerException_Clone(swigCPtr, this);
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
