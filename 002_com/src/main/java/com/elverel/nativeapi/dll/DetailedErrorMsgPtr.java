/*
 * Reads one native error entry, a message string and a raw List of details, fetching both from the
 * engine on every call with nothing cached in Java.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native DetailedErrorMsgPtr; its methods call the engine through NativeApiJNI.
 */
public class DetailedErrorMsgPtr {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DetailedErrorMsgPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DetailedErrorMsgPtr obj) {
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
        NativeApiJNI.delete_DetailedErrorMsgPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String GetError() {
    return NativeApiJNI.DetailedErrorMsgPtr_GetError(swigCPtr, this);
  }

  /**
   * The raw List carries no element type at compile time, so callers get Object elements and must
   * cast each one themselves.
   */
  public List GetDetailsVector() {
    return NativeApiJNI.DetailedErrorMsgPtr_GetDetailsVector(swigCPtr, this);
  }
}
