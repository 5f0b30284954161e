/*
 * Exposes device layout preference codes as int constants read from the native engine when the
 * class initializes. The constants need no instance, and the pointer-based instance members sit
 * alongside them.
 */
package com.elverel.nativeapi.dll;

/**
 * Device layout preferences (int constants).
 */
public class DeviceLayoutPreference {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DeviceLayoutPreference(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceLayoutPreference obj) {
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
        NativeApiJNI.delete_DeviceLayoutPreference(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * These initializers call native code, so they are not compile-time constants. They cannot serve
   * as switch case labels, and the first use of the class fails if NativeApiJNI's native methods
   * are not linked.
   */
  public final static int DeviceLayoutPreference_Desktop = NativeApiJNI.DeviceLayoutPreference_DeviceLayoutPreference_Desktop_get();
  public final static int DeviceLayoutPreference_Tablet = NativeApiJNI.DeviceLayoutPreference_DeviceLayoutPreference_Tablet_get();
  public final static int DeviceLayoutPreference_Phone = NativeApiJNI.DeviceLayoutPreference_DeviceLayoutPreference_Phone_get();
  public final static int DeviceLayoutPreference_PhoneAutogen = NativeApiJNI.DeviceLayoutPreference_DeviceLayoutPreference_PhoneAutogen_get();
}
