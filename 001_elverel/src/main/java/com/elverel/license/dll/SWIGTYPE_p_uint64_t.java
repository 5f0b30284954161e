/*
 * Carries a native address as an opaque handle that frees nothing; getCPtr returns zero for a null
 * wrapper.
 */
package com.elverel.license.dll;

public class SWIGTYPE_p_uint64_t {
  private long swigCPtr;

  protected SWIGTYPE_p_uint64_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_uint64_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_uint64_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
