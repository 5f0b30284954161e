/*
 * Presents a native list of license entries as a Java List. Each call forwards the held native
 * pointer to a LicenseJNI function, and elements come back as LicenseInfoPtr wrappers that borrow
 * the list's native storage. The native memory is freed only when this wrapper owns it, through
 * delete() or at finalization.
 */
package com.elverel.license.dll;

import java.util.AbstractList;

public class LicenseInfoList extends AbstractList {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public LicenseInfoList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Maps a null list to a zero pointer so it can be handed straight to native calls.
   */
  public static long getCPtr(LicenseInfoList obj) {
    return obj == null ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees at most once: ownership is cleared before the native delete, and the pointer is zeroed
   * even for wrappers that never owned it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_LicenseInfoList(swigCPtr);
    }
    swigCPtr = 0;
  }

  /**
   * Narrows the native long count to int; the iterator inherited from AbstractList walks the list
   * using this together with get(int).
   */
  public int size() { return(int)_Size(); }

  public LicenseInfoList() {
    this(LicenseJNI.new_LicenseInfoList__SWIG_0(), true);
  }

  public LicenseInfoList(long n) {
    this(LicenseJNI.new_LicenseInfoList__SWIG_1(n), true);
  }

  public long _Size() {
    return LicenseJNI.LicenseInfoList__Size(swigCPtr, this);
  }

  public long capacity() {
    return LicenseJNI.LicenseInfoList_capacity(swigCPtr, this);
  }

  public void reserve(long n) {
    LicenseJNI.LicenseInfoList_reserve(swigCPtr, this, n);
  }

  public boolean isEmpty() {
    return LicenseJNI.LicenseInfoList_isEmpty(swigCPtr, this);
  }

  public void clear() {
    LicenseJNI.LicenseInfoList_clear(swigCPtr, this);
  }

  public void add(LicenseInfoPtr x) {
    LicenseJNI.LicenseInfoList_add(swigCPtr, this, LicenseInfoPtr.getCPtr(x), x);
  }

  public void push(LicenseInfoPtr x) {
    LicenseJNI.LicenseInfoList_push(swigCPtr, this, LicenseInfoPtr.getCPtr(x), x);
  }

  /**
   * The element wrapper does not own its native entry, so it is only usable while this list is
   * alive.
   */
  public LicenseInfoPtr get(int i) {
    return new LicenseInfoPtr(LicenseJNI.LicenseInfoList_get(swigCPtr, this, i), false);
  }

  public void set(int i, LicenseInfoPtr val) {
    LicenseJNI.LicenseInfoList_set(swigCPtr, this, i, LicenseInfoPtr.getCPtr(val), val);
  }

}
