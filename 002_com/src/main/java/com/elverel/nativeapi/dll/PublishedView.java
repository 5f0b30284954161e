/*
 * Reads the fields of a native published view. Seven getters return strings: view name, published
 * name, title, caption, fields, sheet type and thumbnail path. An eighth returns the unpublished
 * flag. Each getter makes a fresh call into the engine with nothing cached on the Java side, so
 * every read costs a native call.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native PublishedView; its methods call the engine through NativeApiJNI.
 */
public class PublishedView {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public PublishedView(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(PublishedView obj) {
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
        NativeApiJNI.delete_PublishedView(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getViewName() {
    return NativeApiJNI.PublishedView_getViewName(swigCPtr, this);
  }

  public String getPublishedName() {
    return NativeApiJNI.PublishedView_getPublishedName(swigCPtr, this);
  }

  public String getTitle() {
    return NativeApiJNI.PublishedView_getTitle(swigCPtr, this);
  }

  public String getCaption() {
    return NativeApiJNI.PublishedView_getCaption(swigCPtr, this);
  }

  public String getFields() {
    return NativeApiJNI.PublishedView_getFields(swigCPtr, this);
  }

  public String getSheetType() {
    return NativeApiJNI.PublishedView_getSheetType(swigCPtr, this);
  }

  public String getThumbnailPath() {
    return NativeApiJNI.PublishedView_getThumbnailPath(swigCPtr, this);
  }

  public boolean getUnpublished() {
    // A view wrapper taken from PublishedViewVector.get does not own its native object, so
    // deleting it leaves this data in place.
    return NativeApiJNI.PublishedView_getUnpublished(swigCPtr, this);
  }
}
