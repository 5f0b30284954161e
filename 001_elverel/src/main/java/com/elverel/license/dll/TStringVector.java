/*
 * Exposes a native string vector through AbstractList: size and get override the list methods, so
 * inherited iteration calls native code per element. Public constructors make the wrapper the
 * owner, and delete or finalize frees the vector only then.
 */
package com.elverel.license.dll;

import java.util.AbstractList;

public class TStringVector extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public TStringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TStringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_TStringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    // Narrows the native long count to the int AbstractList expects.
    return (int) _Size();
  }
  public TStringVector() {
    this(LicenseJNI.new_TStringVector__SWIG_0(), true);
  }

  public TStringVector(long n) {
    this(LicenseJNI.new_TStringVector__SWIG_1(n), true);
  }

  public long _Size(){
    return LicenseJNI.TStringVector__Size(swigCPtr, this);
  }

  public long capacity(){
    return LicenseJNI.TStringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n){
    LicenseJNI.TStringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty(){
    return LicenseJNI.TStringVector_isEmpty(swigCPtr, this);
  }

  public void clear(){
    LicenseJNI.TStringVector_clear(swigCPtr, this);
  }

  /**
   * An overload beside AbstractList.add(Object), so calls made through the List type do not reach
   * it.
   */
  public void add(String x){
    LicenseJNI.TStringVector_add(swigCPtr, this, x);
  }

  public void push(String x){
    LicenseJNI.TStringVector_push(swigCPtr, this, x);
  }

  public String get(int i){
    return LicenseJNI.TStringVector_get(swigCPtr, this, i);
  }

  /**
   * Also an overload beside the inherited set, with no previous element returned.
   */
  public void set(int i, String val){
    LicenseJNI.TStringVector_set(swigCPtr, this, i, val);
  }

}
