/*
 * Opaque native address with no operations of its own; only this package or subclasses can create
 * one or read it.
 */
package com.elverel.tabctl.dll;

public class SWIGTYPE_p_SC_HANDLE {
  private long swigCPtr;
  
  protected SWIGTYPE_p_SC_HANDLE(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_SC_HANDLE() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_SC_HANDLE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
