/*
 * Holds a native set of size constraints that Java can create and then query with an int
 * preference code. Each query result comes back as a separately owned LayoutSizeConstraint proxy.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native DeviceLayoutSizeConstraints; its methods call the engine through NativeApiJNI.
 */
public class DeviceLayoutSizeConstraints {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public DeviceLayoutSizeConstraints(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DeviceLayoutSizeConstraints obj) {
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
        NativeApiJNI.delete_DeviceLayoutSizeConstraints(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DeviceLayoutSizeConstraints() {
    this(NativeApiJNI.new_DeviceLayoutSizeConstraints(), true);
  }

  /**
   * The returned proxy owns its native object (flag true), so it is freed on its own delete,
   * independent of this object. A zero pointer from the engine yields null.
   */
  public LayoutSizeConstraint GetLayoutSizeConstraintForPreference(int preference) {
    long cPtr = NativeApiJNI.DeviceLayoutSizeConstraints_GetLayoutSizeConstraintForPreference(swigCPtr, this, preference);
    return (cPtr == 0) ? null : new LayoutSizeConstraint(cPtr, true);
  }
}
