/*
 * Exposes a native list of warning messages as a read-only java.util.List of WarningMsgPtr
 * proxies. It answers size and get from the engine, so AbstractList's iteration and lookups work
 * over them.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native WarningMsgList; its methods call the engine through NativeApiJNI.
 */
public class WarningMsgList extends AbstractList<WarningMsgPtr> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public WarningMsgList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WarningMsgList obj) {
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
        NativeApiJNI.delete_WarningMsgList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.WarningMsgList_size(swigCPtr, this);
  }

  public WarningMsgPtr get(int index) {
    // Each element proxy is non-owning and borrows the list's native memory; a 0 result from the
    // engine becomes a null element.
    long cPtr = NativeApiJNI.WarningMsgList_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new WarningMsgPtr(cPtr, false);
  }
}
