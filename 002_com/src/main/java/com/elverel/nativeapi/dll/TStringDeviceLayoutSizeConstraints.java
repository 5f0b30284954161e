/*
 * A pair of a string key and DeviceLayoutSizeConstraints, produced as elements of
 * TStringDeviceLayoutSizeConstraintsVector. The only constructor takes a raw pointer, and the
 * vector's get builds these without ownership, so delete on such an element frees nothing.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native TStringDeviceLayoutSizeConstraints; its methods call the engine through NativeApiJNI.
 */
public class TStringDeviceLayoutSizeConstraints {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TStringDeviceLayoutSizeConstraints(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TStringDeviceLayoutSizeConstraints obj) {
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
        NativeApiJNI.delete_TStringDeviceLayoutSizeConstraints(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getFirst() {
    return NativeApiJNI.TStringDeviceLayoutSizeConstraints_getFirst(swigCPtr, this);
  }

  /**
   * The second member is wrapped without ownership; its native data stays with this pair, and
   * delete on the returned wrapper only zeroes its pointer.
   */
  public DeviceLayoutSizeConstraints getSecond() {
    long cPtr = NativeApiJNI.TStringDeviceLayoutSizeConstraints_getSecond(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceLayoutSizeConstraints(cPtr, false);
  }
}
