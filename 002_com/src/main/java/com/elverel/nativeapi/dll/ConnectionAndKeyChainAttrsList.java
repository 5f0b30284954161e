/*
 * Presents a native list as a read-only java.util.List by implementing only size and get through
 * NativeApiJNI. AbstractList supplies iteration and the other queries, and its mutators throw
 * UnsupportedOperationException.
 */
package com.elverel.nativeapi.dll;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * Proxy of the viz engine's native ConnectionAndKeyChainAttrsList; its methods call the engine through NativeApiJNI.
 */
public class ConnectionAndKeyChainAttrsList extends AbstractList<KeychainPair> implements RandomAccess {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ConnectionAndKeyChainAttrsList(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ConnectionAndKeyChainAttrsList obj) {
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
        NativeApiJNI.delete_ConnectionAndKeyChainAttrsList(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Reads the size from the native list on every call.
   */
  public int size() {
    return NativeApiJNI.ConnectionAndKeyChainAttrsList_size(swigCPtr, this);
  }

  /**
   * Each call builds a new KeychainPair proxy that does not own its native memory, so deleting it
   * frees nothing; a 0 pointer gives null.
   */
  public KeychainPair get(int index) {
    long cPtr = NativeApiJNI.ConnectionAndKeyChainAttrsList_get(swigCPtr, this, index);
    return (cPtr == 0) ? null : new KeychainPair(cPtr, false);
  }
}
