/*
 * Two-level string table: put files the value v under key k2 inside the inner table for key k1.
 * Only writes are exposed; the no-argument constructor creates an owned native table that delete
 * or finalize frees.
 */
package com.elverel.nativeapi.dll;

/**
 * Option tables keyed by a first string (for example a sheet name).
 */
public class StringToStringOptionTable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public StringToStringOptionTable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringToStringOptionTable obj) {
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
        NativeApiJNI.delete_StringToStringOptionTable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringToStringOptionTable() {
    this(NativeApiJNI.new_StringToStringOptionTable(), true);
  }

  /**
   * For example, put("Sheet 1", "color", "red") stores "red" under "color" in the inner table kept
   * for "Sheet 1".
   */
  public void put(String k1, String k2, String v) {
    NativeApiJNI.StringToStringOptionTable_put(swigCPtr, this, k1, k2, v);
  }
}
