/*
 * Gives keyed read access to a native map from strings to StringOptionTable resources. getKeys
 * returns a raw List from the engine, and get returns the table for one key.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native MapTStringResource; its methods call the engine through NativeApiJNI.
 */
public class MapTStringResource {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapTStringResource(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapTStringResource obj) {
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
        NativeApiJNI.delete_MapTStringResource(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringOptionTable get(String key) {
    // The table is wrapped without ownership, so calling delete on it frees nothing. A zero
    // pointer from the engine, for example for a key it cannot resolve, becomes null.
    long cPtr = NativeApiJNI.MapTStringResource_get(swigCPtr, this, key);
    return (cPtr == 0) ? null : new StringOptionTable(cPtr, false);
  }

  public List getKeys() {
    return NativeApiJNI.MapTStringResource_getKeys(swigCPtr, this);
  }
}
