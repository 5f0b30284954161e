/*
 * String-to-string map kept in native memory: set stores a value and get reads it, each as a
 * direct engine call. The no-argument constructor allocates an owned map, so delete or finalize
 * releases it.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native TStringMap; its methods call the engine through NativeApiJNI.
 */
public class TStringMap {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TStringMap(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TStringMap obj) {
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
        NativeApiJNI.delete_TStringMap(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TStringMap() {
    this(NativeApiJNI.new_TStringMap(), true);
  }

  public void set(String key, String value) {
    NativeApiJNI.TStringMap_set(swigCPtr, this, key, value);
  }

  public String get(String key) {
    return NativeApiJNI.TStringMap_get(swigCPtr, this, key);
  }
}
