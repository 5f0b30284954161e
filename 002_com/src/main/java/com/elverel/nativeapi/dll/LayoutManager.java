/*
 * Wraps a native layout manager handle whose only query, IsValid, is answered by the engine.
 * delete frees the native object at most once and only if this wrapper owns it, then zeroes the
 * handle so later calls pass 0.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native LayoutManager; its methods call the engine through NativeApiJNI.
 */
public class LayoutManager {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public LayoutManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LayoutManager obj) {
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
        NativeApiJNI.delete_LayoutManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public boolean IsValid() {
    return NativeApiJNI.LayoutManager_IsValid(swigCPtr, this);
  }
}
