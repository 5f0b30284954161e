/*
 * Wraps a native address as an opaque handle that owns and frees nothing; getCPtr turns a null
 * wrapper into address zero.
 */
package com.elverel.license.dll;

public class SWIGTYPE_p_tagVARIANT {
  private long swigCPtr;

  protected SWIGTYPE_p_tagVARIANT(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_tagVARIANT() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_tagVARIANT obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
