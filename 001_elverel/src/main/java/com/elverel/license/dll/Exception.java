package com.elverel.license.dll;

/**
 * Wraps a native exception object by address. swigCPtr of 0 means there is no object or it has
 * already been released.
 */
public class Exception extends RuntimeException {
  private long swigCPtr;

  protected boolean swigCMemOwn;

  public Exception(long cPtr, boolean bFutureUse) {
    swigCMemOwn = bFutureUse;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Exception obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native object at most once, and only if this wrapper owns it. The address is cleared
   * either way, so repeated calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Exception(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static Exception getException(long cPtr) {
    return new Exception(cPtr, true);
  }

  /**
   * Without a native object (one made in Java with a code and a message) the message is the one
   * given.
   */
  public String getMessage() {
    return swigCPtr == 0 ? super.getMessage() : to_s();
  }

  /** An error raised on the Java side, with its error code and message and no native object. */
  public Exception(int errorCode, String msg) {
    super("Licensing error " + errorCode + ": " + msg);
  }

  public Exception(SWIGTYPE_p_TableauErrorCode__ErrorCodeEnum errorCode, String msg) {
    this(LicenseJNI.new_Exception__SWIG_0(SWIGTYPE_p_TableauErrorCode__ErrorCodeEnum.getCPtr(errorCode), msg), true);
  }

  public Exception(Exception e) {
    this(LicenseJNI.new_Exception__SWIG_1(Exception.getCPtr(e), e), true);
  }

  public String to_s() {
    return LicenseJNI.Exception_to_s(swigCPtr, this);
  }

  public SWIGTYPE_p_TableauErrorCode__ErrorCodeEnum GetErrorCode() {
    return new SWIGTYPE_p_TableauErrorCode__ErrorCodeEnum(LicenseJNI.Exception_GetErrorCode(swigCPtr, this), true);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.Exception_Clone(swigCPtr, this);
    // A 0 address yields null. The clone is wrapped without ownership, so delete will not free it
    // from here.
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

  public void Throw() {
    LicenseJNI.Exception_Throw(swigCPtr, this);
  }

}
