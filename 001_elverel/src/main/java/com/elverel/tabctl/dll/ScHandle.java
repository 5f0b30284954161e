/*
 * Wraps a native handle object that can be created empty or from a SWIGTYPE_p_SC_HANDLE pointer,
 * and can later be cleared.
 */
package com.elverel.tabctl.dll;

public class ScHandle {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public ScHandle(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ScHandle obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clear leaves this wrapper's pointer as it is. Only delete zeroes the pointer and, when the
   * wrapper is owned, frees the native object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_ScHandle(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public ScHandle() {
    this(TabctlJNI.new_ScHandle__SWIG_0(), true);
  }
  
  public ScHandle(SWIGTYPE_p_SC_HANDLE hScManager) {
    this(TabctlJNI.new_ScHandle__SWIG_1(SWIGTYPE_p_SC_HANDLE
        .getCPtr(hScManager)), true);
  }
  
  public void Clear() {
    TabctlJNI.ScHandle_Clear(swigCPtr, this);
  }
}
