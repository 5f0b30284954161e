/*
 * Holds a native UDATE pointer that this class never reads or frees.
 */
package com.elverel.license.dll;

public class SWIGTYPE_p_UDATE {
  private long swigCPtr;

  protected SWIGTYPE_p_UDATE(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  /**
   * Wraps no pointer, so getCPtr gives 0.
   */
  protected SWIGTYPE_p_UDATE() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_UDATE obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
