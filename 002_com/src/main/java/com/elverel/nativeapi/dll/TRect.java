/*
 * Native integer rectangle created from left, top, right and bottom edges and read back through
 * left, top, width and height. Each getter calls the engine, and the Java side keeps no copy of
 * the coordinates.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native TRect; its methods call the engine through NativeApiJNI.
 */
public class TRect {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public TRect(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(TRect obj) {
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
        NativeApiJNI.delete_TRect(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public TRect(int left, int top, int right, int bottom) {
    this(NativeApiJNI.new_TRect(left, top, right, bottom), true);
  }

  public int getLeft() {
    return NativeApiJNI.TRect_getLeft(swigCPtr, this);
  }

  public int getTop() {
    return NativeApiJNI.TRect_getTop(swigCPtr, this);
  }

  /**
   * Right and bottom are taken by the constructor but have no getters here; width and height are
   * computed by the engine and returned as ints.
   */
  public int Width() {
    return NativeApiJNI.TRect_Width(swigCPtr, this);
  }

  public int Height() {
    return NativeApiJNI.TRect_Height(swigCPtr, this);
  }
}
