/*
 * Reads the title and text of one native warning message, fetching each string from the engine on
 * every call. A proxy returned by WarningMsgList.get owns nothing, so delete only forgets the
 * address.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native WarningMsgPtr; its methods call the engine through NativeApiJNI.
 */
public class WarningMsgPtr {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public WarningMsgPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WarningMsgPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * After delete the address is 0, and later getters pass that 0 to the engine.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        NativeApiJNI.delete_WarningMsgPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String GetTitle() {
    return NativeApiJNI.WarningMsgPtr_GetTitle(swigCPtr, this);
  }

  public String GetText() {
    return NativeApiJNI.WarningMsgPtr_GetText(swigCPtr, this);
  }
}
