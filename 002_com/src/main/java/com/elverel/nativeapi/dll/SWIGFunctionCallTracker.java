/*
 * Wraps a native call tracker whose two static methods start and stop tracking for a context built
 * by SWIGFunctionCallTrackerContext. Callers pair BeginTracking with EndTracking. Instances hold
 * only a pointer and an ownership flag, and delete frees the native object at most once, and only
 * when this wrapper owns it.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native SWIGFunctionCallTracker; its methods call the engine through NativeApiJNI.
 */
public class SWIGFunctionCallTracker {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SWIGFunctionCallTracker(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SWIGFunctionCallTracker obj) {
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
        NativeApiJNI.delete_SWIGFunctionCallTracker(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static void BeginTracking(SWIGFunctionCallTrackerContext context) {
    // The context goes as raw pointer plus wrapper; a null context reaches the native side as
    // pointer 0.
    NativeApiJNI.SWIGFunctionCallTracker_BeginTracking(SWIGFunctionCallTrackerContext.getCPtr(context), context);
  }

  public static void EndTracking() {
    NativeApiJNI.SWIGFunctionCallTracker_EndTracking();
  }
}
