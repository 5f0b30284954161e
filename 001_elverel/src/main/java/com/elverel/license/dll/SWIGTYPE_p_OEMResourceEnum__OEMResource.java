/*
 * Stores a native pointer as a long without interpreting it. The boolean constructor argument is
 * unused, and getCPtr returns pointer 0 for a null wrapper.
 */
package com.elverel.license.dll;

public class SWIGTYPE_p_OEMResourceEnum__OEMResource {
  private long swigCPtr;

  protected SWIGTYPE_p_OEMResourceEnum__OEMResource(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_OEMResourceEnum__OEMResource() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_OEMResourceEnum__OEMResource obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
