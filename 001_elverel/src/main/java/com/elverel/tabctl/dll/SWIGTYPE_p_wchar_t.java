/*
 * Opaque holder for a native pointer. It has no ownership flag and no delete, and the boolean
 * constructor argument is ignored.
 */
package com.elverel.tabctl.dll;

public class SWIGTYPE_p_wchar_t {
  private long swigCPtr;
  
  protected SWIGTYPE_p_wchar_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }
  
  protected SWIGTYPE_p_wchar_t() {
    swigCPtr = 0;
  }
  
  protected static long getCPtr(SWIGTYPE_p_wchar_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
