/*
 * Native integer point built from x and y. The two-int constructor allocates it and owns it, and
 * there are no accessors, so its coordinates cannot be read back from Java and it only serves as
 * an argument handed over through getCPtr.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native TPoint; its methods call the engine through NativeApiJNI.
 */
public class TPoint {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TPoint(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TPoint obj) {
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
        NativeApiJNI.delete_TPoint(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TPoint(int x, int y) {
    this(NativeApiJNI.new_TPoint(x, y), true);
  }
}
