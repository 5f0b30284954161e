/*
 * Presents a native vector of option tables as a Java List that can be read and appended to. size,
 * get and add go straight to the engine; the other List operations come from AbstractList and work
 * through these three, so set and remove throw UnsupportedOperationException.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native StringOptionTableVector; its methods call the engine through NativeApiJNI.
 */
public class StringOptionTableVector extends AbstractList<StringOptionTable> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public StringOptionTableVector(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringOptionTableVector obj) {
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
        NativeApiJNI.delete_StringOptionTableVector(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringOptionTableVector() {
    this(NativeApiJNI.new_StringOptionTableVector(), true);
  }

  public int size() {
    return NativeApiJNI.StringOptionTableVector_size(swigCPtr, this);
  }

  /**
   * Elements are wrapped without ownership and anew on every call, so deleting a returned table
   * only zeroes that wrapper's pointer and leaves the table in the vector.
   */
  public StringOptionTable get(int index) {
    long cPtr = NativeApiJNI.StringOptionTableVector_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new StringOptionTable(cPtr, false);
  }

  /**
   * The table goes by pointer, with null sent as 0; the boolean result comes from the native call
   * rather than from AbstractList.
   */
  public boolean add(StringOptionTable x) {
    return NativeApiJNI.StringOptionTableVector_add(swigCPtr, this, StringOptionTable.getCPtr(x), x);
  }
}
