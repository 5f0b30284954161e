/*
 * Presents a native vector of strings as a Java list: size and get override AbstractList, so
 * inherited iteration and searches read elements through one native call each. The wrapper owns
 * the vector when built by its public constructors and frees it in delete or finalize.
 */
package com.elverel.license.dll;

import java.util.AbstractList;

public class StringVector extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public StringVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringVector obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_StringVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
    // The native count is a long; the cast gives the int that AbstractList needs.
    return (int) _Size();
  }
  public StringVector() {
    this(LicenseJNI.new_StringVector__SWIG_0(), true);
  }

  public StringVector(long n) {
    this(LicenseJNI.new_StringVector__SWIG_1(n), true);
  }

  public long _Size(){
    return LicenseJNI.StringVector__Size(swigCPtr, this);
  }

  public long capacity(){
    return LicenseJNI.StringVector_capacity(swigCPtr, this);
  }

  public void reserve(long n){
    LicenseJNI.StringVector_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty(){
    return LicenseJNI.StringVector_isEmpty(swigCPtr, this);
  }

  public void clear(){
    LicenseJNI.StringVector_clear(swigCPtr, this);
  }

  /**
   * Overloads rather than overrides AbstractList.add(Object), so calls through the List type reach
   * the inherited add instead.
   */
  public void add(String x){
    LicenseJNI.StringVector_add(swigCPtr, this, x);
  }

  public void push(String x){
    LicenseJNI.StringVector_push(swigCPtr, this, x);
  }

  public String get(int i){
    return LicenseJNI.StringVector_get(swigCPtr, this, i);
  }

  /**
   * Likewise an overload of set that returns nothing, not the previous element.
   */
  public void set(int i, String val){
    LicenseJNI.StringVector_set(swigCPtr, this, i, val);
  }

}
