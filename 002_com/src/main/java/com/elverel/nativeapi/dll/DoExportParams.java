/*
 * Collects export settings in a native object that Java can only write. The no-arg constructor
 * allocates the object and owns it, and each setter stores one value straight into the native
 * side, keeping nothing in Java.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native DoExportParams; its methods call the engine through NativeApiJNI.
 */
public class DoExportParams {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DoExportParams(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DoExportParams obj) {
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
        NativeApiJNI.delete_DoExportParams(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Ownership is true here, so delete or finalization frees the native parameters. A proxy built
   * from an existing pointer with false leaves the freeing to whoever owns it.
   */
  public DoExportParams() {
    this(NativeApiJNI.new_DoExportParams(), true);
  }

  /**
   * Strings go to the engine exactly as given, and this method checks for neither null nor empty
   * values.
   */
  public void setExportPath(String value) {
    NativeApiJNI.DoExportParams_setExportPath(swigCPtr, this, value);
  }

  public void setEnableWatermarks(boolean value) {
    NativeApiJNI.DoExportParams_setEnableWatermarks(swigCPtr, this, value);
  }

  public void setDataExportFormat(String value) {
    NativeApiJNI.DoExportParams_setDataExportFormat(swigCPtr, this, value);
  }

  public void setLayoutId(String value) {
    NativeApiJNI.DoExportParams_setLayoutId(swigCPtr, this, value);
  }

  /**
   * Type, orientation, page size and margin are passed as plain ints, and nothing on the Java side
   * checks their range.
   */
  public void setType(int value) {
    NativeApiJNI.DoExportParams_setType(swigCPtr, this, value);
  }

  public void setPageOrientation(int value) {
    NativeApiJNI.DoExportParams_setPageOrientation(swigCPtr, this, value);
  }

  public void setPageSize(int value) {
    NativeApiJNI.DoExportParams_setPageSize(swigCPtr, this, value);
  }

  public void setWatermarkMargin(int value) {
    NativeApiJNI.DoExportParams_setWatermarkMargin(swigCPtr, this, value);
  }

  public void setShowOverlay(boolean value) {
    NativeApiJNI.DoExportParams_setShowOverlay(swigCPtr, this, value);
  }
}
