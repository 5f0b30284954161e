/*
 * Backs a java.util.List of field names with a native vector that Java can create, read by index
 * and append to. The other mutators inherited from AbstractList stay unsupported.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native FieldNameVec; its methods call the engine through NativeApiJNI.
 */
public class FieldNameVec extends AbstractList<FieldName> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public FieldNameVec(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FieldNameVec obj) {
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
        NativeApiJNI.delete_FieldNameVec(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public FieldNameVec() {
    this(NativeApiJNI.new_FieldNameVec(), true);
  }

  public int size() {
    return NativeApiJNI.FieldNameVec_size(swigCPtr, this);
  }

  public FieldName get(int index) {
    long cPtr = NativeApiJNI.FieldNameVec_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new FieldName(cPtr, false);
  }

  /**
   * Passes the element's native address, or 0 for a null element, together with the proxy itself
   * so it stays reachable during the call. The boolean returned is the engine's answer.
   */
  public boolean add(FieldName x) {
    return NativeApiJNI.FieldNameVec_add(swigCPtr, this, FieldName.getCPtr(x), x);
  }
}
