/*
 * Opaque handle for a native pointer that this class never frees. The constructors and getCPtr are
 * protected, so only same-package or subclass code uses them.
 */
package com.elverel.license.dll;

public class SWIGTYPE_p_License__FlxAct__CommonProdLicSpcProxy {
  private long swigCPtr;

  protected SWIGTYPE_p_License__FlxAct__CommonProdLicSpcProxy(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_License__FlxAct__CommonProdLicSpcProxy() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_License__FlxAct__CommonProdLicSpcProxy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
