/*
 * Gives keyed read access to a native map from strings to lists of view info. getKeys returns a
 * raw List from the engine, and get returns the ListViewInfo for one key.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native MapTStringExtViewList; its methods call the engine through NativeApiJNI.
 */
public class MapTStringExtViewList {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public MapTStringExtViewList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapTStringExtViewList obj) {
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
        NativeApiJNI.delete_MapTStringExtViewList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ListViewInfo get(String key) {
    // The returned ListViewInfo does not own its native list. A zero pointer from the engine
    // becomes null, not an empty list.
    long cPtr = NativeApiJNI.MapTStringExtViewList_get(swigCPtr, this, key);
    return (cPtr == 0) ? null : new ListViewInfo(cPtr, false);
  }

  public List getKeys() {
    return NativeApiJNI.MapTStringExtViewList_getKeys(swigCPtr, this);
  }
}
