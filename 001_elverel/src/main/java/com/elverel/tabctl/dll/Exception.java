/*
 * Lets a native exception object be thrown as an unchecked Java exception. It holds the native
 * pointer, and getMessage returns the native to_s text. Subclasses pass an upcast pointer into
 * this class's constructor.
 */
package com.elverel.tabctl.dll;

public class Exception extends RuntimeException {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Exception(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Exception obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_Exception(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * Wraps a raw pointer and takes ownership of it, so delete frees it.
   */
  public static Exception getException(long cPtr) {
    return new Exception(cPtr, true);
  }
  
  @Override
  public String getMessage() {
    return to_s();
  }
  
  public Exception(String msg) {
    this(TabctlJNI.new_Exception__SWIG_0(msg), true);
  }
  
  /**
   * Builds a new native object from e's pointer. e stays a separate wrapper that keeps its own
   * pointer.
   */
  public Exception(Exception e) {
    this(TabctlJNI.new_Exception__SWIG_1(Exception.getCPtr(e), e), true);
  }
  
  public String to_s() {
    return TabctlJNI.Exception_to_s(swigCPtr, this);
  }
}
