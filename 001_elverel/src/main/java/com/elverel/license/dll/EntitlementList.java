/*
 * Exposes a native sequence of EntitlementInfoPtr handles as a java.util.AbstractList. Iteration
 * and other read-only list operations work through size and get. Elements are added with add or
 * push, each taking the element's address. get returns a non-owning wrapper into the native
 * storage.
 */
package com.elverel.license.dll;

import java.util.AbstractList;

public class EntitlementList extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public EntitlementList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(EntitlementList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_EntitlementList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public int size() {
  	// Casts the native size to int. A size above Integer.MAX_VALUE would not fit.
  	return (int) _Size();
  }

  public EntitlementList() {
    this(LicenseJNI.new_EntitlementList__SWIG_0(), true);
  }

  public EntitlementList(long n) {
    // n is passed unchanged to the native constructor.
    this(LicenseJNI.new_EntitlementList__SWIG_1(n), true);
  }

  public long _Size() {
    return LicenseJNI.EntitlementList__Size(swigCPtr, this);
  }

  public long capacity() {
    return LicenseJNI.EntitlementList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LicenseJNI.EntitlementList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    // Asks native code directly instead of using AbstractList's size()==0 check.
    return LicenseJNI.EntitlementList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LicenseJNI.EntitlementList_clear(swigCPtr, this);
  }

  public void add(EntitlementInfoPtr x) {
    LicenseJNI.EntitlementList_add(swigCPtr, this, EntitlementInfoPtr.getCPtr(x), x);
  }

  public void push(EntitlementInfoPtr x) {
    LicenseJNI.EntitlementList_push(swigCPtr, this, EntitlementInfoPtr.getCPtr(x), x);
  }

  public EntitlementInfoPtr get(int i) {
    // Built with ownership false, so the element wrapper never frees the native element and does
    // not keep the list alive. Use it only while the list is live.
    return new EntitlementInfoPtr(LicenseJNI.EntitlementList_get(swigCPtr, this, i), false);
  }

  public void set(int i, EntitlementInfoPtr val) {
    // i is passed as given, and val is passed by address together with its reference.
    LicenseJNI.EntitlementList_set(swigCPtr, this, i, EntitlementInfoPtr.getCPtr(val), val);
  }

}
