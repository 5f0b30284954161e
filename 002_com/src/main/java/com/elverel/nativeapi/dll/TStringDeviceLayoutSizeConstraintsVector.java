/*
 * Read-only List view over native pairs of string and size constraints, returned owning by
 * SessionWorkbookAttributes.getDashboardDeviceLayoutSizeConstraints. Only size and get are
 * overridden, so iteration, indexOf and the other AbstractList reads work through them, while add,
 * set and remove throw UnsupportedOperationException.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native TStringDeviceLayoutSizeConstraintsVector; its methods call the engine through NativeApiJNI.
 */
public class TStringDeviceLayoutSizeConstraintsVector extends AbstractList<TStringDeviceLayoutSizeConstraints> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TStringDeviceLayoutSizeConstraintsVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TStringDeviceLayoutSizeConstraintsVector obj) {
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
        NativeApiJNI.delete_TStringDeviceLayoutSizeConstraintsVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The default constructor makes an empty owned vector; with add unsupported, it stays empty from
   * the Java side.
   */
  public TStringDeviceLayoutSizeConstraintsVector() {
    this(NativeApiJNI.new_TStringDeviceLayoutSizeConstraintsVector(), true);
  }

  public int size() {
    return NativeApiJNI.TStringDeviceLayoutSizeConstraintsVector_size(swigCPtr, this);
  }

  /**
   * Each call wraps the element anew without ownership, so two calls with the same index give two
   * distinct Java objects that are not equal under Object.equals.
   */
  public TStringDeviceLayoutSizeConstraints get(int index) {
    long cPtr = NativeApiJNI.TStringDeviceLayoutSizeConstraintsVector_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new TStringDeviceLayoutSizeConstraints(cPtr, false);
  }
}
