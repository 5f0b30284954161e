/*
 * Wraps a native BuilderVars at a given address and reads its minimize-names flag through
 * NativeApiJNI. delete frees the native object only when this proxy owns it.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native BuilderVars; its methods call the engine through NativeApiJNI.
 */
public class BuilderVars {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public BuilderVars(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(BuilderVars obj) {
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
        NativeApiJNI.delete_BuilderVars(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passes the current pointer, which is 0 after delete.
   */
  public boolean GetMinimizeNames() {
    return NativeApiJNI.BuilderVars_GetMinimizeNames(swigCPtr, this);
  }
}
