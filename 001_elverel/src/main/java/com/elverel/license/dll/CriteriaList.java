/*
 * Wraps a native list of Criteria and presents it as a java.util.AbstractList. Count, capacity,
 * growth, clearing, appending and indexed access are all done natively. Indexed reads give
 * borrowed wrappers, while add, push and set pass the raw pointer of the given Criteria to the
 * native side.
 */
package com.elverel.license.dll;

import java.util.AbstractList;

public class CriteriaList extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public CriteriaList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CriteriaList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_CriteriaList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public CriteriaList() {
    this(LicenseJNI.new_CriteriaList__SWIG_0(), true);
  }

  /**
   * Creates an owned native list, passing n to the native constructor.
   */
  public CriteriaList(long n) {
    this(LicenseJNI.new_CriteriaList__SWIG_1(n), true);
  }

  public long _Size() {
    return LicenseJNI.CriteriaList__Size(swigCPtr, this);
  }

  /**
   * Narrows the native long count to the int that List.size returns, by a plain cast.
   */
  public int size() {
    return (int)_Size();
  }

  public long capacity() {
    return LicenseJNI.CriteriaList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LicenseJNI.CriteriaList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return LicenseJNI.CriteriaList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LicenseJNI.CriteriaList_clear(swigCPtr, this);
  }

  /**
   * add and push each pass x's raw pointer, 0 for null, to their own native calls.
   */
  public void add(Criteria x) {
    LicenseJNI.CriteriaList_add(swigCPtr, this, Criteria.getCPtr(x), x);
  }

  public void push(Criteria x) {
    LicenseJNI.CriteriaList_push(swigCPtr, this, Criteria.getCPtr(x), x);
  }

  /**
   * The returned Criteria does not own its native object, so deleting it frees nothing and the
   * list keeps ownership.
   */
  public Criteria get(int i) {
    return new Criteria(LicenseJNI.CriteriaList_get(swigCPtr, this, i), false);
  }

  public void set(int i, Criteria x) {
    LicenseJNI.CriteriaList_set(swigCPtr, this, i, Criteria.getCPtr(x), x);
  }

}
