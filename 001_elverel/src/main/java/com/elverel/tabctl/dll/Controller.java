/*
 * Drives a service through a native controller built from a Conduit. It sends int commands and
 * control messages, reconfigures children, and installs or uninstalls the service. Each method
 * hands its own pointer and its arguments to one TabctlJNI native call and returns nothing.
 */
package com.elverel.tabctl.dll;

public class Controller {
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  public Controller(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  public static long getCPtr(Controller obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  protected void finalize() {
    delete();
  }
  
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        TabctlJNI.delete_Controller(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  /**
   * getCPtr yields 0 for a null conduit, and that 0 goes to the native constructor unchecked.
   */
  public Controller(Conduit conduit) {
    this(TabctlJNI.new_Controller(Conduit.getCPtr(conduit), conduit), true);
  }
  
  public void Send(int iCmd) {
    TabctlJNI.Controller_Send(swigCPtr, this, iCmd);
  }
  
  public void ReconfigureChildren() {
    TabctlJNI.Controller_ReconfigureChildren(swigCPtr, this);
  }
  
  public void SendControlMessage(long pending) {
    TabctlJNI.Controller_SendControlMessage(swigCPtr, this, pending);
  }
  
  /**
   * All seven arguments reach native in this order. Six of them are Strings, so swapping two of
   * them still compiles.
   */
  public void InstallService(String serviceName, String displayName,
      String binaryPath, String dependencies, boolean demandstart,
      String group, String account) {
    TabctlJNI.Controller_InstallService(swigCPtr, this, serviceName,
        displayName, binaryPath, dependencies, demandstart, group, account);
  }
  
  public void UninstallService() {
    TabctlJNI.Controller_UninstallService(swigCPtr, this);
  }
}
