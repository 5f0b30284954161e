/*
 * Carries per-session workbook attributes: per-dashboard device layout size constraints and
 * whether the workbook uses maps. SetupSessionResponse.getWbAttributes returns it as an owning
 * wrapper, and the no-argument constructor allocates an empty one that this wrapper owns and frees
 * on delete.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native SessionWorkbookAttributes; its methods call the engine through NativeApiJNI.
 */
public class SessionWorkbookAttributes {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SessionWorkbookAttributes(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SessionWorkbookAttributes obj) {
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
        NativeApiJNI.delete_SessionWorkbookAttributes(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SessionWorkbookAttributes() {
    this(NativeApiJNI.new_SessionWorkbookAttributes(), true);
  }

  /**
   * Returns an owning vector wrapper, so every call yields a new Java object to be deleted or left
   * to finalize; the elements it hands out, by contrast, are borrowed from the vector.
   */
  public TStringDeviceLayoutSizeConstraintsVector getDashboardDeviceLayoutSizeConstraints() {
    long cPtr = NativeApiJNI.SessionWorkbookAttributes_getDashboardDeviceLayoutSizeConstraints(swigCPtr, this);
    return (cPtr == 0) ? null : new TStringDeviceLayoutSizeConstraintsVector(cPtr, true);
  }

  public boolean getUsesMaps() {
    return NativeApiJNI.SessionWorkbookAttributes_getUsesMaps(swigCPtr, this);
  }
}
