/*
 * Shows a native list of extract and connection records as a read-only java.util.List built on the
 * native size and get calls. Inherited mutators throw UnsupportedOperationException.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native ExtractAndDCInfoList; its methods call the engine through NativeApiJNI.
 */
public class ExtractAndDCInfoList extends AbstractList<ExtractAndDCInfo> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ExtractAndDCInfoList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ExtractAndDCInfoList obj) {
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
        NativeApiJNI.delete_ExtractAndDCInfoList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.ExtractAndDCInfoList_size(swigCPtr, this);
  }

  /**
   * Every get builds a new non-owning ExtractAndDCInfo. Two gets of the same index therefore
   * return distinct proxies that are not equal under Object equality.
   */
  public ExtractAndDCInfo get(int index) {
    long cPtr = NativeApiJNI.ExtractAndDCInfoList_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ExtractAndDCInfo(cPtr, false);
  }
}
