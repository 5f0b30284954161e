/*
 * Reads a native dashboard's name and its layout and size options. Each option getter wraps the
 * returned pointer in a new proxy that owns it, or returns null for a 0 pointer.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native Dashboard; its methods call the engine through NativeApiJNI.
 */
public class Dashboard {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public Dashboard(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Dashboard obj) {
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
        NativeApiJNI.delete_Dashboard(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String GetName() {
    return NativeApiJNI.Dashboard_GetName(swigCPtr, this);
  }

  public VizLayoutOptions GetVizLayoutOptions() {
    // Ownership true means the returned proxy frees these native options on delete or finalize, so
    // each call's result is freed by its own proxy.
    long cPtr = NativeApiJNI.Dashboard_GetVizLayoutOptions(swigCPtr, this);
    return (cPtr == 0) ? null : new VizLayoutOptions(cPtr, true);
  }

  public DashboardSizeOptions GetDashboardSizeOptions() {
    long cPtr = NativeApiJNI.Dashboard_GetDashboardSizeOptions(swigCPtr, this);
    return (cPtr == 0) ? null : new DashboardSizeOptions(cPtr, true);
  }
}
