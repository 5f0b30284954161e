package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native ParameterCtrlPtr; its methods call the engine through NativeApiJNI.
 */
public class ParameterCtrlPtr {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ParameterCtrlPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ParameterCtrlPtr obj) {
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
        NativeApiJNI.delete_ParameterCtrlPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
}
