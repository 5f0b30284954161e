/*
 * Exposes static native state: a singleton handle and a public-or-reader flag that can be set and
 * queried. Apart from disposal it has no instance methods, so an instance only holds a pointer.
 */
package com.elverel.license.dll;

public class Context {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Context(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Context obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Context(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Each call returns a new owning wrapper of the handle type.
   */
  public static SWIGTYPE_p_std__shared_ptrT_License__Context_t GetSingleton() {
    return new SWIGTYPE_p_std__shared_ptrT_License__Context_t(LicenseJNI.Context_GetSingleton(), true);
  }

  /**
   * Takes no argument, so what setting it means is decided entirely on the native side.
   */
  public static void SetPublicOrReader() {
    LicenseJNI.Context_SetPublicOrReader();
  }

  public static boolean IsPublicOrReader() {
    return LicenseJNI.Context_IsPublicOrReader();
  }

}
