/*
 * Wraps a native map from string keys to Capabilities, and the native side does all size,
 * emptiness, lookup, insert, removal and key tests. The copy constructor asks LicenseJNI for a new
 * native map built from the other one, and this wrapper owns it.
 */
package com.elverel.license.dll;

public class CapabilitiesMap {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public CapabilitiesMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CapabilitiesMap obj) {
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
        LicenseJNI.delete_CapabilitiesMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CapabilitiesMap() {
    this(LicenseJNI.new_CapabilitiesMap__SWIG_0(), true);
  }

  public CapabilitiesMap(CapabilitiesMap other) {
    this(LicenseJNI.new_CapabilitiesMap__SWIG_1(CapabilitiesMap.getCPtr(other), other), true);
  }

  public long size() {
    return LicenseJNI.CapabilitiesMap_size(swigCPtr, this);
  }

  public boolean empty() {
    return LicenseJNI.CapabilitiesMap_empty(swigCPtr, this);
  }

  public void clear() {
    LicenseJNI.CapabilitiesMap_clear(swigCPtr, this);
  }

  /**
   * The returned Capabilities does not own its native object, so its delete frees nothing and the
   * map keeps ownership.
   */
  public Capabilities get(String key) {
    return new Capabilities(LicenseJNI.CapabilitiesMap_get(swigCPtr, this, key), false);
  }

  /**
   * Hands the raw pointer of x to the native set; a null x is passed as pointer 0.
   */
  public void set(String key, Capabilities x) {
    LicenseJNI.CapabilitiesMap_set(swigCPtr, this, key, Capabilities.getCPtr(x), x);
  }

  public void del(String key) {
    LicenseJNI.CapabilitiesMap_del(swigCPtr, this, key);
  }

  /**
   * Use this before get when a key may be absent, since get always wraps whatever pointer the
   * native lookup returns.
   */
  public boolean has_key(String key) {
    return LicenseJNI.CapabilitiesMap_has_key(swigCPtr, this, key);
  }

}
