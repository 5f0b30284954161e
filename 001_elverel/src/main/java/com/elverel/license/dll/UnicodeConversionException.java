/*
 * Java-side exception around a native conversion error: this class keeps the pointer to the
 * derived native object, and its base class keeps the upcast pointer and the ownership flag. The
 * message is read from the native object through to_s.
 */
package com.elverel.license.dll;

/**
 * Wraps a native error raised when text cannot be converted between encodings.
 * delete frees the derived object before the base drops its pointer.
 */
public class UnicodeConversionException extends Exception {
  private long swigCPtr;

  public UnicodeConversionException(long cPtr, boolean cMemoryOwn) {
    // The base receives the pointer converted to its own type, together with the same ownership
    // flag.
    super(LicenseJNI.UnicodeConversionException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(UnicodeConversionException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // swigCMemOwn is the base class's field, so clearing it here is what super.delete() sees
      // next.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_UnicodeConversionException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public static UnicodeConversionException getUnicodeConversionException(long cPtr){
    return new UnicodeConversionException(cPtr, true);
  }

  public String getMessage() {
    return to_s();
  }

  public UnicodeConversionException(String arg0) {
    this(LicenseJNI.new_UnicodeConversionException(arg0), true);
  }

  public Exception Clone(){
    long cPtr = LicenseJNI.UnicodeConversionException_Clone(swigCPtr, this);
    // The clone comes back as a base-class wrapper without ownership, or null when the native
    // clone returns no pointer.
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
