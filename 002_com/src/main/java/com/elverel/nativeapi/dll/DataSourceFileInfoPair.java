/*
 * Reads a native pair made of a boolean and a string. The proxy either owns the native pair and
 * frees it on delete, or only views a pair owned elsewhere, depending on the flag given at
 * construction.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native DataSourceFileInfoPair; its methods call the engine through NativeApiJNI.
 */
public class DataSourceFileInfoPair {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DataSourceFileInfoPair(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DataSourceFileInfoPair obj) {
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
        NativeApiJNI.delete_DataSourceFileInfoPair(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Passing this beside the pointer keeps the proxy reachable for the length of the native call,
   * so its finalizer cannot release the pair in the middle of the read.
   */
  public boolean getFirst() {
    return NativeApiJNI.DataSourceFileInfoPair_getFirst(swigCPtr, this);
  }

  public String getSecond() {
    return NativeApiJNI.DataSourceFileInfoPair_getSecond(swigCPtr, this);
  }
}
