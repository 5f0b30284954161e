/*
 * Exposes one static native lookup that lists the allowed connection classes. The pointer and
 * delete members follow the shared proxy pattern, but the lookup needs no instance.
 */
package com.elverel.nativeapi.dll;

import java.util.List;

/**
 * Proxy of the viz engine's native ConnectToHelpers; its methods call the engine through NativeApiJNI.
 */
public class ConnectToHelpers {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public ConnectToHelpers(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ConnectToHelpers obj) {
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
        NativeApiJNI.delete_ConnectToHelpers(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * federatableOnly is passed to the native side to narrow the list; the raw List comes back as
   * built.
   */
  public static List GetAllowedClasses(boolean federatableOnly) {
    return NativeApiJNI.ConnectToHelpers_GetAllowedClasses(federatableOnly);
  }
}
