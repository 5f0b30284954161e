/*
 * Read-only native record holding a URL and a target string. URLDataList.get builds these without
 * ownership, so delete on such an element only zeroes its pointer and leaves the record to the
 * list.
 */
package com.elverel.nativeapi.dll;

/**
 * Proxy of the viz engine's native URLData; its methods call the engine through NativeApiJNI.
 */
public class URLData {
  private transient long swigCPtr;
  protected transient boolean swigCMemOwn;

  public URLData(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(URLData obj) {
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
        NativeApiJNI.delete_URLData(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public String getUrl() {
    return NativeApiJNI.URLData_getUrl(swigCPtr, this);
  }

  public String getTarget() {
    return NativeApiJNI.URLData_getTarget(swigCPtr, this);
  }
}
