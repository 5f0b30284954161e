/*
 * Keeps a native list of TPoint that grows only through push. As an AbstractList, Java's own add
 * and set throw UnsupportedOperationException, while size and get come from the engine.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native PointList; its methods call the engine through NativeApiJNI.
 */
public class PointList extends AbstractList<TPoint> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PointList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PointList obj) {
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
        NativeApiJNI.delete_PointList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public PointList() {
    this(NativeApiJNI.new_PointList(), true);
  }

  public int size() {
    return NativeApiJNI.PointList_size(swigCPtr, this);
  }

  public TPoint get(int index) {
    long cPtr = NativeApiJNI.PointList_get(swigCPtr, this, index);
    // Each get wraps the element without ownership and makes a new wrapper per call. A zero
    // pointer becomes null.
    return (cPtr == 0) ? null : new TPoint(cPtr, false);
  }

  public void push(TPoint point) {
    // The point is passed by its pointer, so a null point is sent as 0.
    NativeApiJNI.PointList_push(swigCPtr, this, TPoint.getCPtr(point), point);
  }
}
