/*
 * Java wrapper for a native exception derived from Exception. It keeps the derived pointer, while
 * the base class holds the upcast pointer used by to_s.
 */
package com.elverel.tabctl.dll;

public class ReportableError extends Exception {
  private long swigCPtr;
  
  public ReportableError(long cPtr, boolean cMemoryOwn) {
    super(TabctlJNI.ReportableError_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ReportableError obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * Order matters here: the derived object is deleted and the inherited flag cleared first, so
   * super.delete only resets the base pointer.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_ReportableError(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public static ReportableError getReportableError(long cPtr) {
    return new ReportableError(cPtr, true);
  }
  
  @Override
  public String getMessage() {
    return to_s();
  }
  
  public ReportableError(String msg) {
    this(TabctlJNI.new_ReportableError(msg), true);
  }
}
