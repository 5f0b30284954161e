/*
 * Exposes the string properties of a native layout-result object, ranging from layout and sheet
 * identity to share, download and repository links. Every getter fetches its value from the engine
 * on each call, so each repeated read costs another native call.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native EnsureLayoutResults; its methods call the engine through NativeApiJNI.
 */
public class EnsureLayoutResults {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  /**
   * This pointer constructor is the only one, so Java code cannot create results itself.
   * cMemoryOwn decides whether delete frees the native object.
   */
  public EnsureLayoutResults(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(EnsureLayoutResults obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * swigCMemOwn is cleared before the native free. A second delete, or finalization after an
   * explicit delete, therefore finds nothing left to free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_EnsureLayoutResults(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getLayoutId() {
    return NativeApiJNI.EnsureLayoutResults_getLayoutId(swigCPtr, this);
  }

  public String getSheetName() {
    return NativeApiJNI.EnsureLayoutResults_getSheetName(swigCPtr, this);
  }

  public String getShareLink() {
    return NativeApiJNI.EnsureLayoutResults_getShareLink(swigCPtr, this);
  }

  public String getBlogLink() {
    return NativeApiJNI.EnsureLayoutResults_getBlogLink(swigCPtr, this);
  }

  public String getStaticImage() {
    return NativeApiJNI.EnsureLayoutResults_getStaticImage(swigCPtr, this);
  }

  public String getBaseViewThumbLink() {
    return NativeApiJNI.EnsureLayoutResults_getBaseViewThumbLink(swigCPtr, this);
  }

  public String getDownloadLink() {
    return NativeApiJNI.EnsureLayoutResults_getDownloadLink(swigCPtr, this);
  }

  public String getEmbeddedTitle() {
    return NativeApiJNI.EnsureLayoutResults_getEmbeddedTitle(swigCPtr, this);
  }

  public String getRepositoryUrl() {
    return NativeApiJNI.EnsureLayoutResults_getRepositoryUrl(swigCPtr, this);
  }

  public String getCurrentCustomViewId() {
    return NativeApiJNI.EnsureLayoutResults_getCurrentCustomViewId(swigCPtr, this);
  }

  public String getUrlGuid() {
    return NativeApiJNI.EnsureLayoutResults_getUrlGuid(swigCPtr, this);
  }
}
