/*
 * Reads a state value and waits on it through a native object built from a Conduit. GetState,
 * WaitForState and GetPendingState return longs from native, and DescribeState returns text.
 * Update is a separate native call with no result.
 */
package com.elverel.tabctl.dll;

public class State {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public State(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(State obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_State(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  public State(Conduit reportError) {
    this(TabctlJNI.new_State(Conduit.getCPtr(reportError), reportError), true);
  }
  
  public long GetState() {
    return TabctlJNI.State_GetState(swigCPtr, this);
  }
  
  /**
   * desired and its go to native unchanged. The one-argument overload leaves the second value to
   * the native side.
   */
  public long WaitForState(long desired, long its) {
    return TabctlJNI.State_WaitForState__SWIG_0(swigCPtr, this, desired, its);
  }
  
  public long WaitForState(long desired) {
    return TabctlJNI.State_WaitForState__SWIG_1(swigCPtr, this, desired);
  }
  
  public String DescribeState() {
    return TabctlJNI.State_DescribeState(swigCPtr, this);
  }
  
  public void Update() {
    TabctlJNI.State_Update(swigCPtr, this);
  }
  
  /**
   * Static, so it needs no State instance; it maps a value s to another long on the native side.
   */
  public static long GetPendingState(long s) {
    return TabctlJNI.State_GetPendingState(s);
  }
}
