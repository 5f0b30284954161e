/*
 * Java List of strings backed by a native vector, passed as connection names, data sources,
 * connection ids, passwords and sheet names to VQLServerHelpers and VQLSessionPtr. size, get and
 * add call the engine; the other List methods come from AbstractList, so set and remove throw
 * UnsupportedOperationException.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native TStringVector; its methods call the engine through NativeApiJNI.
 */
public class TStringVector extends AbstractList<String> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TStringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TStringVector obj) {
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
        NativeApiJNI.delete_TStringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TStringVector() {
    this(NativeApiJNI.new_TStringVector(), true);
  }

  public int size() {
    return NativeApiJNI.TStringVector_size(swigCPtr, this);
  }

  /**
   * A Java String is returned, so the result stays valid after the vector is deleted.
   */
  public String get(int index) {
    return NativeApiJNI.TStringVector_get(swigCPtr, this, index);
  }

  public boolean add(String x) {
    return NativeApiJNI.TStringVector_add(swigCPtr, this, x);
  }
}
