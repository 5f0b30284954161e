/*
 * Wraps a native exception that carries an error type and a list of source IDs. Owned instances
 * are built from those values or copied from another instance, and the class exposes the IDs and a
 * clone.
 */
package com.elverel.license.dll;

import java.util.List;

public class ResyncException extends InternalException {
  private long swigCPtr;

  public ResyncException(long cPtr, boolean cMemoryOwn) {
    // The base class is given the pointer upcast to its own type, so this subclass keeps the
    // original pointer for its own calls and for its delete.
    super(LicenseJNI.ResyncException_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ResyncException obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ResyncException(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ResyncException(String errorType, List errorSourceIDs) {
    this(LicenseJNI.new_ResyncException__SWIG_0(errorType, errorSourceIDs), true);
  }

  public ResyncException(ResyncException rhs) {
    this(LicenseJNI.new_ResyncException__SWIG_1(ResyncException.getCPtr(rhs), rhs), true);
  }

  public List GetIDs() {
    return LicenseJNI.ResyncException_GetIDs(swigCPtr, this);
  }

  public Exception Clone() {
    long cPtr = LicenseJNI.ResyncException_Clone(swigCPtr, this);
    // A zero handle becomes null. Otherwise the wrapper is made with ownership turned off.
    return (cPtr == 0) ? null : new Exception(cPtr, false);
  }

}
