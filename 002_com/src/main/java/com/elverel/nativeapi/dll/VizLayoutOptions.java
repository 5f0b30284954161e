/*
 * Write-only handle on a native layout-options object: each setter sends one caption, title,
 * permission, overlay, watermark or margin value straight to the engine, and nothing is kept on
 * the Java side. Ownership of the native object follows the flag given at construction.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native VizLayoutOptions; its methods call the engine through NativeApiJNI.
 */
public class VizLayoutOptions {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public VizLayoutOptions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(VizLayoutOptions obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees at most once: the flag is cleared before the native delete and the address is zeroed
   * after it, so a repeat call, or finalization after an explicit call, does nothing. synchronized
   * stops two threads from both freeing the object.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_VizLayoutOptions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void SetHasCaption(boolean value) {
    NativeApiJNI.VizLayoutOptions_SetHasCaption(swigCPtr, this, value);
  }

  public void SetHasTitle(boolean value) {
    NativeApiJNI.VizLayoutOptions_SetHasTitle(swigCPtr, this, value);
  }

  public void SetServerQFPermission(boolean value) {
    NativeApiJNI.VizLayoutOptions_SetServerQFPermission(swigCPtr, this, value);
  }

  public void SetShowOverlay(String value) {
    NativeApiJNI.VizLayoutOptions_SetShowOverlay(swigCPtr, this, value);
  }

  public void SetShowWatermark(String value) {
    NativeApiJNI.VizLayoutOptions_SetShowWatermark(swigCPtr, this, value);
  }

  public void SetWatermarkMargin(long value) {
    NativeApiJNI.VizLayoutOptions_SetWatermarkMargin(swigCPtr, this, value);
  }
}
