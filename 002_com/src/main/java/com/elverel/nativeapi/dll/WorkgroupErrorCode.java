/*
 * Holds workgroup error numbers as int constants whose values come from the engine when the class
 * is initialized, so the native library must be loadable before either constant is first read. The
 * instance members only wrap a native address, like the other proxies.
 */
package com.elverel.nativeapi.dll;

/**
 * Workgroup error codes (int constants).
 */
public class WorkgroupErrorCode {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public WorkgroupErrorCode(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(WorkgroupErrorCode obj) {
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
        NativeApiJNI.delete_WorkgroupErrorCode(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public final static int WERR_UNKNOWN = NativeApiJNI.WorkgroupErrorCode_WERR_UNKNOWN_get();
  public final static int WERR_EXTRACT_APPEND_FILE_ACCESS = NativeApiJNI.WorkgroupErrorCode_WERR_EXTRACT_APPEND_FILE_ACCESS_get();
}
