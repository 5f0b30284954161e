/*
 * Java wrapper for a native exception derived from Exception. The derived pointer lives here and
 * the upcast one lives in the base class.
 */
package com.elverel.tabctl.dll;

public class NotAvailable extends Exception {
  private long swigCPtr;
  
  public NotAvailable(long cPtr, boolean cMemoryOwn) {
    super(TabctlJNI.NotAvailable_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(NotAvailable obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  /**
   * The shared flag is cleared before super.delete runs, so the base part never issues a second
   * native delete.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_NotAvailable(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public static NotAvailable getNotAvailable(long cPtr) {
    return new NotAvailable(cPtr, true);
  }
  
  @Override
  public String getMessage() {
    return to_s();
  }
  
  public NotAvailable(String msg) {
    this(TabctlJNI.new_NotAvailable(msg), true);
  }
}
