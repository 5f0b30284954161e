/*
 * Describes extension use in one view through a native object that holds a view id string and an
 * instance count.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ExtensionsViewInfo; its methods call the engine through NativeApiJNI.
 */
public class ExtensionsViewInfo {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ExtensionsViewInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ExtensionsViewInfo obj) {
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
        NativeApiJNI.delete_ExtensionsViewInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getViewId() {
    return NativeApiJNI.ExtensionsViewInfo_getViewId(swigCPtr, this);
  }

  /**
   * The count arrives as a Java long, so a caller storing it in an int must check that the value
   * fits.
   */
  public long getInstances() {
    return NativeApiJNI.ExtensionsViewInfo_getInstances(swigCPtr, this);
  }
}
