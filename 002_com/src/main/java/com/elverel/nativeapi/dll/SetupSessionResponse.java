/*
 * Reply to session setup, holding device composite sizes and a SessionWorkbookAttributes. Both
 * getters wrap the native result as owning, so each returned object frees its own native memory on
 * delete or finalize, separately from this response.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native SetupSessionResponse; its methods call the engine through NativeApiJNI.
 */
public class SetupSessionResponse {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SetupSessionResponse(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SetupSessionResponse obj) {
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
        NativeApiJNI.delete_SetupSessionResponse(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public SetupSessionResponse() {
    this(NativeApiJNI.new_SetupSessionResponse(), true);
  }

  /**
   * A zero pointer maps to null; any other result is wrapped with ownership true, so calling a
   * getter twice gives two wrappers that each free their own native object.
   */
  public DeviceLayoutSizeConstraints getDeviceCompositeSizes() {
    long cPtr = NativeApiJNI.SetupSessionResponse_getDeviceCompositeSizes(swigCPtr, this);
    return (cPtr == 0) ? null : new DeviceLayoutSizeConstraints(cPtr, true);
  }

  public SessionWorkbookAttributes getWbAttributes() {
    long cPtr = NativeApiJNI.SetupSessionResponse_getWbAttributes(swigCPtr, this);
    return (cPtr == 0) ? null : new SessionWorkbookAttributes(cPtr, true);
  }
}
