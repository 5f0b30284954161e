package com.elverel.nativeapi.dataserver.dll;

import java.util.AbstractList;

/**
 * Presents a native string vector as a java.util.List by extending AbstractList: size and get are
 * native calls, so iteration and list views read the native data directly. Extra members expose
 * capacity and reservation, and both address-free constructors own the new vector, later handed to
 * delete_TStringVector.
 */
public class TStringVector extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public TStringVector(long cPtr, boolean cMemoryOwn)
  {
     swigCMemOwn = cMemoryOwn;
     swigCPtr = cPtr;
  }
  
  public static long getCPtr(TStringVector obj)
  {
     return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() 
  {
    delete();
  }
  
  public synchronized void delete()
  {
    if (swigCPtr != 0)
    {
      if (swigCMemOwn)
      {
        swigCMemOwn = false;
        NativeApiDataServerJNI.delete_TStringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public int size() {
    // The native length is a long narrowed to int, so a length above Integer.MAX_VALUE would keep
    // only its low 32 bits.
    return (int) _Size();
  }
  
  public TStringVector() {
    this(NativeApiDataServerJNI.new_TStringVector__SWIG_0(), true);
  }
  
  public TStringVector(long initialSize) {
    this(NativeApiDataServerJNI.new_TStringVector__SWIG_1(initialSize), true);
  }
  
  public long _Size() {
    return NativeApiDataServerJNI.TStringVector__Size(swigCPtr, this);
  }
  
  public long capacity() {
    return NativeApiDataServerJNI.TStringVector_capacity(swigCPtr, this);
  }
  
  public void reserve(long n) {
    NativeApiDataServerJNI.TStringVector_reserve(swigCPtr, this, n);
  }
  
  public boolean isEmpty() {
    return NativeApiDataServerJNI.TStringVector_isEmpty(swigCPtr, this);
  }
  
  public void clear() {
    NativeApiDataServerJNI.TStringVector_clear(swigCPtr, this);
  }
  
  /**
   * This add takes a String and returns nothing, so it overloads rather than overrides
   * AbstractList.add(Object), which still throws UnsupportedOperationException; the same holds for
   * set.
   */
  public void add(String elem) {
    NativeApiDataServerJNI.TStringVector_add(swigCPtr, this, elem);
  }
  
  public void push(String x) {
    NativeApiDataServerJNI.TStringVector_push(swigCPtr, this, x);
  }
  
  public String get(int index) {
    return NativeApiDataServerJNI.TStringVector_get(swigCPtr, this, index);
  }
  
  public void set(int index, String val) {
    NativeApiDataServerJNI.TStringVector_set(swigCPtr, this, index, val);
  }
  
}
