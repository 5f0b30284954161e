/*
 * Holds a pointer to a native object created from a service name, and forwards opening, closing
 * and handle lookups to it through TabctlJNI. Controller, Query and State each take a Conduit and
 * pass its pointer to their own native constructors.
 */
package com.elverel.tabctl.dll;

public class Conduit {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Conduit(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Conduit obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Runs delete at garbage collection. delete is synchronized and zeroes the pointer, so an
   * explicit or repeated call afterwards does nothing.
   */
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_Conduit(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public Conduit(String name) {
    this(TabctlJNI.new_Conduit(name), true);
  }
  
  public void Open() {
    TabctlJNI.Conduit_Open(swigCPtr, this);
  }
  
  public void OpenSCM() {
    TabctlJNI.Conduit_OpenSCM(swigCPtr, this);
  }
  
  public void Close() {
    TabctlJNI.Conduit_Close(swigCPtr, this);
  }
  
  public String GetServiceName() {
    return TabctlJNI.Conduit_GetServiceName(swigCPtr, this);
  }
  
  /**
   * The result is wrapped with ownership false, so its delete only zeroes its pointer and never
   * frees the native object.
   */
  public ScManager GetSCM() {
    return new ScManager(TabctlJNI.Conduit_GetSCM(swigCPtr, this), false);
  }
  
  public SWIGTYPE_p_SC_HANDLE GetServiceHandle() {
    return new SWIGTYPE_p_SC_HANDLE(TabctlJNI
        .Conduit_GetServiceHandle(swigCPtr, this), true);
  }
}
