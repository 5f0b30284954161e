/*
 * Presents a native list of view descriptions as a read-only java.util.List. size and get forward
 * to the engine, and AbstractList builds iteration and the other read methods on those two.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native ViewMetaInfoList; its methods call the engine through NativeApiJNI.
 */
public class ViewMetaInfoList extends AbstractList<ViewMetaInfo> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ViewMetaInfoList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ViewMetaInfoList obj) {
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
        NativeApiJNI.delete_ViewMetaInfoList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.ViewMetaInfoList_size(swigCPtr, this);
  }

  public ViewMetaInfo get(int index) {
    // Elements are wrapped as non-owning proxies, so the native list keeps ownership and deleting
    // an element frees nothing; a 0 address becomes null.
    long cPtr = NativeApiJNI.ViewMetaInfoList_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new ViewMetaInfo(cPtr, false);
  }
}
