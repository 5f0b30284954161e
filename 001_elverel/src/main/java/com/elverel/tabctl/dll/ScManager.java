/*
 * Wraps a native object that can be created with or without a name, opened, closed, locked and
 * unlocked, and asked to open services by name. Each OpenService call returns a new
 * SWIGTYPE_p_SC_HANDLE, built with true around the pointer that native returns.
 */
package com.elverel.tabctl.dll;

public class ScManager {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  /**
   * Conduit.GetSCM uses this constructor with cMemoryOwn false, so instances made that way never
   * free the native object.
   */
  public ScManager(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(ScManager obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_ScManager(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public ScManager(String name) {
    this(TabctlJNI.new_ScManager__SWIG_0(name), true);
  }
  
  public ScManager() {
    this(TabctlJNI.new_ScManager__SWIG_1(), true);
  }
  
  public void Open() {
    TabctlJNI.ScManager_Open(swigCPtr, this);
  }
  
  public void Close() {
    TabctlJNI.ScManager_Close(swigCPtr, this);
  }
  
  /**
   * Lock and Unlock are separate native calls. Nothing in this class, delete included, calls
   * Unlock on the caller's behalf.
   */
  public void Lock() {
    TabctlJNI.ScManager_Lock(swigCPtr, this);
  }
  
  public void Unlock() {
    TabctlJNI.ScManager_Unlock(swigCPtr, this);
  }
  
  public SWIGTYPE_p_SC_HANDLE OpenService(String name, long dwDesiredAccess) {
    return new SWIGTYPE_p_SC_HANDLE(TabctlJNI.ScManager_OpenService__SWIG_0(
        swigCPtr, this, name, dwDesiredAccess), true);
  }
  
  /**
   * This overload has no dwDesiredAccess; the native side decides what access value to use.
   */
  public SWIGTYPE_p_SC_HANDLE OpenService(String name) {
    return new SWIGTYPE_p_SC_HANDLE(TabctlJNI.ScManager_OpenService__SWIG_1(
        swigCPtr, this, name), true);
  }
}
