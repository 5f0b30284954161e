/*
 * Builds a native parameter object for configuring a view. The no-argument constructor creates it
 * and owns it, and each setter writes one value straight into the native object through
 * NativeApiJNI, so the Java side keeps no copy. The object is handed on by the pointer that
 * getCPtr returns, and delete frees it and leaves that pointer 0.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ConfigureForViewParams; its methods call the engine through NativeApiJNI.
 */
public class ConfigureForViewParams {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ConfigureForViewParams(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for null or for an instance that has already been deleted.
   */
  public static long getCPtr(ConfigureForViewParams obj) {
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
        NativeApiJNI.delete_ConfigureForViewParams(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Owns the new native object, so delete or finalize frees it.
   */
  public ConfigureForViewParams() {
    this(NativeApiJNI.new_ConfigureForViewParams(), true);
  }

  /**
   * Setters return nothing and keep no state here, so the order of calls makes no difference on
   * the Java side.
   */
  public void setSheetName(String value) {
    NativeApiJNI.ConfigureForViewParams_setSheetName(swigCPtr, this, value);
  }

  public void setRefreshData(boolean value) {
    NativeApiJNI.ConfigureForViewParams_setRefreshData(swigCPtr, this, value);
  }

  public void setUseDeviceSpecificDashboards(boolean value) {
    NativeApiJNI.ConfigureForViewParams_setUseDeviceSpecificDashboards(swigCPtr, this, value);
  }

  /**
   * Height and width go as plain ints with no range check here; pixel ratio goes as a float.
   */
  public void setHeight(int value) {
    NativeApiJNI.ConfigureForViewParams_setHeight(swigCPtr, this, value);
  }

  public void setWidth(int value) {
    NativeApiJNI.ConfigureForViewParams_setWidth(swigCPtr, this, value);
  }

  public void setDeviceTypeName(String value) {
    NativeApiJNI.ConfigureForViewParams_setDeviceTypeName(swigCPtr, this, value);
  }

  public void setThrowIfNotTransient(boolean value) {
    NativeApiJNI.ConfigureForViewParams_setThrowIfNotTransient(swigCPtr, this, value);
  }

  public void setPixelRatio(float value) {
    NativeApiJNI.ConfigureForViewParams_setPixelRatio(swigCPtr, this, value);
  }

  public void setQueryParams(String value) {
    NativeApiJNI.ConfigureForViewParams_setQueryParams(swigCPtr, this, value);
  }

  public void setIsWorldIsUpToDate(boolean value) {
    NativeApiJNI.ConfigureForViewParams_setIsWorldIsUpToDate(swigCPtr, this, value);
  }
}
