/*
 * Opaque pointer to a native map from an unsigned long to a vector of unsigned longs.
 * Process-killing and map-building calls use it, and a null wrapper yields 0.
 */
package com.elverel.tabproc.dll;

public class SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t {
  private long swigCPtr;

  protected SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__mapT_unsigned_long_std__vectorT_unsigned_long_t_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
