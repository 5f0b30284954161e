/*
 * Reports the outcome of an export from a native result object: a user-references flag and the
 * cropped height and width, each read from the engine on demand.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native DoExportResult; its methods call the engine through NativeApiJNI.
 */
public class DoExportResult {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * This pointer constructor is the only one, so a result proxy always wraps an address that came
   * from native code. cMemoryOwn decides whether delete frees that address.
   */
  public DoExportResult(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DoExportResult obj) {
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
        NativeApiJNI.delete_DoExportResult(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean getHasUserReferences() {
    return NativeApiJNI.DoExportResult_getHasUserReferences(swigCPtr, this);
  }

  public int getCroppedHeight() {
    return NativeApiJNI.DoExportResult_getCroppedHeight(swigCPtr, this);
  }

  public int getCroppedWidth() {
    return NativeApiJNI.DoExportResult_getCroppedWidth(swigCPtr, this);
  }
}
