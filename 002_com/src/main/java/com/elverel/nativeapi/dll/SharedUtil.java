/*
 * Groups static helpers that build JSON strings or a lookup map from native state: menu commands
 * for a worksheet view, the modified sheets of a session, the worksheet region-name map and
 * parameter autocomplete results. None uses an instance, and wrapper arguments are turned into raw
 * pointers with getCPtr, which maps null to 0.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native SharedUtil; its methods call the engine through NativeApiJNI.
 */
public class SharedUtil {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public SharedUtil(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(SharedUtil obj) {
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
        NativeApiJNI.delete_SharedUtil(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * View and session each go as pointer plus wrapper object; passing the wrapper keeps it
   * reachable, and so out of finalize, for the length of the native call.
   */
  public static String GetMenuCommandsJson(IWorksheetImage view, VQLSessionPtr session) {
    return NativeApiJNI.SharedUtil_GetMenuCommandsJson(IWorksheetImage.getCPtr(view), view, VQLSessionPtr.getCPtr(session), session);
  }

  public static String GetModifiedSheetsJson(VQLSessionPtr session) {
    return NativeApiJNI.SharedUtil_GetModifiedSheetsJson(VQLSessionPtr.getCPtr(session), session);
  }

  /**
   * The map comes back owning, so the caller holds a fresh wrapper and frees it by delete or
   * finalize; a zero pointer becomes null.
   */
  public static MapTStringInt GetWorksheetRegionRectRegionNamesMap() {
    long cPtr = NativeApiJNI.SharedUtil_GetWorksheetRegionRectRegionNamesMap();
    return (cPtr == 0) ? null : new MapTStringInt(cPtr, true);
  }

  public static String ParameterAutoCompleteJson(ParameterCtrlPtr control, String input) {
    return NativeApiJNI.SharedUtil_ParameterAutoCompleteJson(ParameterCtrlPtr.getCPtr(control), control, input);
  }
}
