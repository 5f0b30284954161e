/*
 * Opaque input-stream pointer passed into parsing calls. Nothing here frees it.
 */
package com.elverel.tabproc.dll;

public class SWIGTYPE_p_istream {
  private long swigCPtr;

  protected SWIGTYPE_p_istream(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_istream() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_istream obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

}
