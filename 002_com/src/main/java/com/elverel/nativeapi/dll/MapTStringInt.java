/*
 * Looks up integer values in a native string-keyed map. get returns a bare int, which leaves no
 * null to mark a missing key, so has_key is the way to test for one before reading.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native MapTStringInt; its methods call the engine through NativeApiJNI.
 */
public class MapTStringInt {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapTStringInt(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapTStringInt obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_MapTStringInt(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int get(String key) {
    return NativeApiJNI.MapTStringInt_get(swigCPtr, this, key);
  }

  /**
   * Asks the engine directly whether the key is present, without fetching the value.
   */
  public boolean has_key(String key) {
    return NativeApiJNI.MapTStringInt_has_key(swigCPtr, this, key);
  }
}
