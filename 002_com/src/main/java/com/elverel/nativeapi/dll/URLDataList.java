/*
 * Read-only List over native URLData records: size and get go to the engine, and the rest of List
 * comes from AbstractList, so add, set and remove throw UnsupportedOperationException. The only
 * constructor takes a raw pointer, so a list reaches Java already built on the native side.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native URLDataList; its methods call the engine through NativeApiJNI.
 */
public class URLDataList extends AbstractList<URLData> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public URLDataList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(URLDataList obj) {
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
        NativeApiJNI.delete_URLDataList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.URLDataList_size(swigCPtr, this);
  }

  /**
   * Each element is wrapped freshly on every call and without ownership.
   */
  public URLData get(int index) {
    long cPtr = NativeApiJNI.URLDataList_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new URLData(cPtr, false);
  }
}
