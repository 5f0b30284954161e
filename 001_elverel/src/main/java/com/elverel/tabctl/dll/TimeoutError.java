/*
 * Java wrapper for a native exception derived from Exception. It keeps the derived pointer, and
 * the base class keeps the upcast one.
 */
package com.elverel.tabctl.dll;

public class TimeoutError extends Exception {
  private long swigCPtr;
  
  public TimeoutError(long cPtr, boolean cMemoryOwn) {
    super(TabctlJNI.TimeoutError_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(TimeoutError obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Clearing the inherited ownership flag here means super.delete only zeroes the base pointer
   * instead of freeing the object again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_TimeoutError(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public static TimeoutError getTimeoutError(long cPtr) {
    return new TimeoutError(cPtr, true);
  }
  
  @Override
  public String getMessage() {
    return to_s();
  }
  
  public TimeoutError(String msg) {
    this(TabctlJNI.new_TimeoutError(msg), true);
  }
}
