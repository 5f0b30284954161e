/*
 * Presents a native vector of published views as a read-only RandomAccess list. The engine answers
 * size and element lookup, and AbstractList supplies iteration.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native PublishedViewVector; its methods call the engine through NativeApiJNI.
 */
public class PublishedViewVector extends AbstractList<PublishedView> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PublishedViewVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PublishedViewVector obj) {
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
        NativeApiJNI.delete_PublishedViewVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    return NativeApiJNI.PublishedViewVector_size(swigCPtr, this);
  }

  public PublishedView get(int index) {
    // Each lookup builds a new non-owning PublishedView, so calling delete on it leaves the
    // element in place. The index is passed on with no range check on the Java side, and a zero
    // pointer becomes null.
    long cPtr = NativeApiJNI.PublishedViewVector_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new PublishedView(cPtr, false);
  }
}
