/*
 * Adapts a native list of ProductInfoPtr to java.util.AbstractList: size, get, isEmpty and clear
 * forward to LicenseJNI with swigCPtr, so iteration and other AbstractList methods read the native
 * list. add and set take ProductInfoPtr and are overloads, so add or set through a plain List
 * reference falls back to AbstractList and throws UnsupportedOperationException.
 */
package com.elverel.license.dll;

import java.util.AbstractList;

public class ProductInfoList extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ProductInfoList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ProductInfoList obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native list only when owned; the pointer is zeroed so repeat calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ProductInfoList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Casts the native long size to int, so a size above Integer.MAX_VALUE would wrap.
   */
  public int size() {
		 return (int) _Size();
	}

  public ProductInfoList() {
    this(LicenseJNI.new_ProductInfoList__SWIG_0(), true);
  }

  /**
   * nCapacity is the starting capacity for the new native list.
   */
  public ProductInfoList(long nCapacity) {
    this(LicenseJNI.new_ProductInfoList__SWIG_1(nCapacity), true);
  }

  public long _Size() {
    return LicenseJNI.ProductInfoList__Size(swigCPtr, this);
  }

  public long capacity() {
    return LicenseJNI.ProductInfoList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LicenseJNI.ProductInfoList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return LicenseJNI.ProductInfoList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LicenseJNI.ProductInfoList_clear(swigCPtr, this);
  }

  public void add(ProductInfoPtr x) {
    LicenseJNI.ProductInfoList_add(swigCPtr, this, ProductInfoPtr.getCPtr(x), x);
  }

  public void push(ProductInfoPtr x) {
    LicenseJNI.ProductInfoList_push(swigCPtr, this, ProductInfoPtr.getCPtr(x), x);
  }

  /**
   * The element comes back without ownership, so deleting it leaves the list's element alone.
   */
  public ProductInfoPtr get(int n) {
    return new ProductInfoPtr(LicenseJNI.ProductInfoList_get(swigCPtr, this, n), false);
  }

  /**
   * The new value is passed by its raw address along with its wrapper.
   */
  public void set(int n, ProductInfoPtr val) {
    LicenseJNI.ProductInfoList_set(swigCPtr, this, n, ProductInfoPtr.getCPtr(val), val);
  }

}
