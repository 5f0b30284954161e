/*
 * Opaque wrapper around a native pointer. It only stores the pointer and returns it, giving 0 for
 * a null wrapper.
 */
package com.elverel.license.dll;

public class SWIGTYPE_p_TProcess__ProcessError {
  private long swigCPtr;

  protected SWIGTYPE_p_TProcess__ProcessError(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_TProcess__ProcessError() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_TProcess__ProcessError obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
