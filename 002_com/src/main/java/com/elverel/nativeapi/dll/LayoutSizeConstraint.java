/*
 * Holds a native size constraint and reads its four bounds, minimum and maximum height and width,
 * through NativeApiJNI. No setters are exposed here, so the values are set on the native side.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native LayoutSizeConstraint; its methods call the engine through NativeApiJNI.
 */
public class LayoutSizeConstraint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public LayoutSizeConstraint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LayoutSizeConstraint obj) {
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
        NativeApiJNI.delete_LayoutSizeConstraint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public LayoutSizeConstraint() {
    // The no-argument constructor creates a fresh native object and takes ownership, so delete or
    // finalization frees it. The (long, boolean) constructor instead adopts an existing pointer
    // with whatever ownership it is given.
    this(NativeApiJNI.new_LayoutSizeConstraint(), true);
  }

  public int getMinHeight() {
    return NativeApiJNI.LayoutSizeConstraint_getMinHeight(swigCPtr, this);
  }

  public int getMaxHeight() {
    return NativeApiJNI.LayoutSizeConstraint_getMaxHeight(swigCPtr, this);
  }

  public int getMinWidth() {
    return NativeApiJNI.LayoutSizeConstraint_getMinWidth(swigCPtr, this);
  }

  public int getMaxWidth() {
    return NativeApiJNI.LayoutSizeConstraint_getMaxWidth(swigCPtr, this);
  }
}
