/*
 * Presents a native list of error messages as a read-only java.util.List. size and get go straight
 * to the engine, and AbstractList builds every other List operation on those two. Inherited
 * mutators such as add and set throw UnsupportedOperationException.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native DetailedErrorMsgList; its methods call the engine through NativeApiJNI.
 */
public class DetailedErrorMsgList extends AbstractList<DetailedErrorMsgPtr> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DetailedErrorMsgList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DetailedErrorMsgList obj) {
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
        NativeApiJNI.delete_DetailedErrorMsgList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.DetailedErrorMsgList_size(swigCPtr, this);
  }

  /**
   * Each call wraps the element in a fresh non-owning proxy. Elements therefore compare by
   * identity only, and contains or indexOf will not match an element fetched earlier. A zero
   * pointer from the engine becomes null.
   */
  public DetailedErrorMsgPtr get(int index) {
    long cPtr = NativeApiJNI.DetailedErrorMsgList_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new DetailedErrorMsgPtr(cPtr, false);
  }
}
