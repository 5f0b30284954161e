/*
 * Wraps a native capabilities object that extends the string-map wrapper, and its only added
 * constructor allocates an owned native object. Disposal frees this class's pointer first, then
 * lets the base release its upcast pointer.
 */
package com.elverel.license.dll;

public class Capabilities extends TStringMap {
  private long swigCPtr;

  public Capabilities(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.Capabilities_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Capabilities obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Capabilities(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public Capabilities() {
    this(LicenseJNI.new_Capabilities(), true);
  }

}
