/*
 * Wraps a native view-description object held by address and reads its view name and id from the
 * engine as strings on each call. The address and ownership flag given at construction decide
 * whether delete or finalization frees the native object.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ViewMetaInfo; its methods call the engine through NativeApiJNI.
 */
public class ViewMetaInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ViewMetaInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ViewMetaInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees at most once: the flag is cleared before the native delete and the address is zeroed
   * after it, so a repeat call does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_ViewMetaInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getViewName() {
    return NativeApiJNI.ViewMetaInfo_getViewName(swigCPtr, this);
  }

  public String getViewId() {
    return NativeApiJNI.ViewMetaInfo_getViewId(swigCPtr, this);
  }
}
