/*
 * Wraps a native dashboard size-options object by its address so it can be handed to the dashboard
 * export calls. Java only reads the pointer and releases it, and delete frees the native object
 * once, and only when this proxy owns it.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native DashboardSizeOptions; its methods call the engine through NativeApiJNI.
 */
public class DashboardSizeOptions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DashboardSizeOptions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DashboardSizeOptions obj) {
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
        NativeApiJNI.delete_DashboardSizeOptions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
