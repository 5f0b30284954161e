/*
 * Holds a native address as an opaque handle with no ownership or cleanup; getCPtr maps a null
 * wrapper to zero.
 */
package com.elverel.license.dll;

public class SWIGTYPE_p_time_t {
  private long swigCPtr;

  protected SWIGTYPE_p_time_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_time_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_time_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
