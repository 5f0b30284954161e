/*
 * Java wrapper for a native exception derived from Exception. It stores the derived pointer here
 * and gives the upcast pointer to the base class.
 */
package com.elverel.tabctl.dll;

public class NoServiceError extends Exception {
  private long swigCPtr;
  
  public NoServiceError(long cPtr, boolean cMemoryOwn) {
    super(TabctlJNI.NoServiceError_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NoServiceError obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The derived object is freed first. Because the shared ownership flag is already false,
   * super.delete then just zeroes the base pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_NoServiceError(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public static NoServiceError getNoServiceError(long cPtr) {
    return new NoServiceError(cPtr, true);
  }
  
  @Override
  public String getMessage() {
    return to_s();
  }
  
  public NoServiceError(String msg) {
    this(TabctlJNI.new_NoServiceError(msg), true);
  }
}
