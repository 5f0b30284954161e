/*
 * Wraps a native field name that Java creates by parsing a global name string and reads back as
 * its full value string.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native FieldName; its methods call the engine through NativeApiJNI.
 */
public class FieldName {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public FieldName(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(FieldName obj) {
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
        NativeApiJNI.delete_FieldName(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The returned proxy owns the parsed result and frees it on its delete. A zero pointer from the
   * engine becomes null.
   */
  public static FieldName ParseGlobal(String name) {
    long cPtr = NativeApiJNI.FieldName_ParseGlobal(name);
    return (cPtr == 0) ? null : new FieldName(cPtr, true);
  }

  public String GetFullValue() {
    return NativeApiJNI.FieldName_GetFullValue(swigCPtr, this);
  }
}
