/*
 * Wraps a native error as a throwable-style object, with the upcast pointer held by the package's
 * Exception superclass. Its message is read from native code rather than stored in Java.
 */
package com.elverel.tabproc.dll;

public class ReportableError extends Exception {
  private long swigCPtr;

  public ReportableError(long cPtr, boolean cMemoryOwn) {
    super(TaskJNI.ReportableError_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ReportableError obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TaskJNI.delete_ReportableError(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Always takes ownership, so the pointer passed in must not be freed by any other owner.
   */
  public static ReportableError getReportableError(long cPtr) {
    return new ReportableError(cPtr, true);
  }

  public String getMessage() {
    // The message is whatever the inherited to_s returns, fetched again on each call.
    return to_s();
  }

  public ReportableError(String msg) {
    this(TaskJNI.new_ReportableError(msg), true);
  }

}
