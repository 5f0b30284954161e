/*
 * Java face of a native string-to-string table passed as attribute and argument maps to
 * ServerTelemetryScope, VQLServerHelpers, VQLSessionDelegate and StringOptionTableVector. put and
 * get forward each key and value to the engine, and getKeys returns the keys as a raw List built
 * on the native side.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Owning wrapper over a native string-to-string option table.
 */
public class StringOptionTable {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public StringOptionTable(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(StringOptionTable obj) {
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
        NativeApiJNI.delete_StringOptionTable(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The no-argument constructor owns the new table, so delete or finalize frees it.
   */
  public StringOptionTable() {
    this(NativeApiJNI.new_StringOptionTable(), true);
  }

  public void put(String k, String v) {
    NativeApiJNI.StringOptionTable_put(swigCPtr, this, k, v);
  }

  public String get(String k) {
    return NativeApiJNI.StringOptionTable_get(swigCPtr, this, k);
  }

  public List getKeys() {
    return NativeApiJNI.StringOptionTable_getKeys(swigCPtr, this);
  }
}
