/*
 * Wraps a native attribute map derived from the capabilities map. It adds lookups by name that
 * return either a Java string or a new Capabilities wrapper.
 */
package com.elverel.license.dll;

public class Attributes extends CapabilitiesMap {
  private long swigCPtr;

  public Attributes(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.Attributes_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(Attributes obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Attributes(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public String GetStringValue(String name) {
    return LicenseJNI.Attributes_GetStringValue(swigCPtr, this, name);
  }

  public com.elverel.license.dll.Capabilities GetValue(String name) {
    // Each call builds a new wrapper that owns the returned native object, so that object is freed
    // by this wrapper's delete or its finalizer.
    return new com.elverel.license.dll.Capabilities(LicenseJNI.Attributes_GetValue(swigCPtr, this, name), true);
  }

  public Attributes() {
    this(LicenseJNI.new_Attributes(), true);
  }

}
