/*
 * Wraps a native handle that holds two StringOptionTable values and reads them out through
 * NativeApiJNI. Each getter wraps the returned pointer without ownership, so deleting a returned
 * table frees nothing. Only this wrapper, when built with cMemoryOwn true, frees the pair in
 * delete or finalize.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native KeychainPair; its methods call the engine through NativeApiJNI.
 */
public class KeychainPair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public KeychainPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(KeychainPair obj) {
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
        NativeApiJNI.delete_KeychainPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public StringOptionTable getFirst() {
    long cPtr = NativeApiJNI.KeychainPair_getFirst(swigCPtr, this);
    return (cPtr == 0) ? null : new StringOptionTable(cPtr, false);
  }

  public StringOptionTable getSecond() {
    long cPtr = NativeApiJNI.KeychainPair_getSecond(swigCPtr, this);
    return (cPtr == 0) ? null : new StringOptionTable(cPtr, false);
  }
}
