/*
 * Gives keyed read access to a native map from strings to ExtensionsMetaInfo. getKeys returns a
 * raw List from the engine, and get looks up one key.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native MapTStringExtMeta; its methods call the engine through NativeApiJNI.
 */
public class MapTStringExtMeta {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapTStringExtMeta(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapTStringExtMeta obj) {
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
        NativeApiJNI.delete_MapTStringExtMeta(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ExtensionsMetaInfo get(String key) {
    // A zero pointer from the engine becomes null. Otherwise the value is wrapped without
    // ownership, so calling delete on it frees nothing.
    long cPtr = NativeApiJNI.MapTStringExtMeta_get(swigCPtr, this, key);
    return (cPtr == 0) ? null : new ExtensionsMetaInfo(cPtr, false);
  }

  public List getKeys() {
    return NativeApiJNI.MapTStringExtMeta_getKeys(swigCPtr, this);
  }
}
