/*
 * Presents a native list of ExtensionsViewInfo as a read-only java.util.List. AbstractList builds
 * iteration, contains and indexOf on top of size and get, which the engine answers, and its add
 * and set throw UnsupportedOperationException.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native ListViewInfo; its methods call the engine through NativeApiJNI.
 */
public class ListViewInfo extends AbstractList<ExtensionsViewInfo> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ListViewInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ListViewInfo obj) {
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
        NativeApiJNI.delete_ListViewInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.ListViewInfo_size(swigCPtr, this);
  }

  public ExtensionsViewInfo get(int index) {
    // Each call wraps the element pointer anew without ownership, so two gets at the same index
    // yield distinct Java objects. A zero pointer comes back as null.
    long cPtr = NativeApiJNI.ListViewInfo_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ExtensionsViewInfo(cPtr, false);
  }
}
