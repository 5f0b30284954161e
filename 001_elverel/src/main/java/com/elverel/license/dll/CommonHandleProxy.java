/*
 * Wraps a native common handle built from an activation mode. It gives Java access to error
 * raising, tracing, remote-server and communication settings, local trusted-storage repair, a
 * local flag and two machine IDs. Instance methods act on this handle's native pointer. Trace and
 * the m_machineID1 and m_machineID2 accessors are static and take no pointer, so they work on
 * values shared by every handle. The handle can be passed to CommonHandleFactory to create
 * activation and return proxies.
 */
package com.elverel.license.dll;

public class CommonHandleProxy {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public CommonHandleProxy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(CommonHandleProxy obj) {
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
        LicenseJNI.delete_CommonHandleProxy(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Builds a new owned handle for the given mode; a null mode is passed as pointer 0.
   */
  public CommonHandleProxy(SWIGTYPE_p_FlxActMode actMode) {
    this(LicenseJNI.new_CommonHandleProxy(SWIGTYPE_p_FlxActMode.getCPtr(actMode)), true);
  }

  /**
   * The Throw methods pass the message and error through to native code, which decides what is
   * raised.
   */
  public void ThrowAnyCustActUtilExceptions(SWIGTYPE_p_TProcess__ProcessError es, String optionalMessage) {
    LicenseJNI.CommonHandleProxy_ThrowAnyCustActUtilExceptions(swigCPtr, this, SWIGTYPE_p_TProcess__ProcessError.getCPtr(es), optionalMessage);
  }

  public void ThrowError(String optionalErrorMessage, SWIGTYPE_p_FlxActError error) {
    LicenseJNI.CommonHandleProxy_ThrowError(swigCPtr, this, optionalErrorMessage, SWIGTYPE_p_FlxActError.getCPtr(error));
  }

  public void ThrowLastError(String optionalErrorMessage) {
    LicenseJNI.CommonHandleProxy_ThrowLastError(swigCPtr, this, optionalErrorMessage);
  }

  public static void Trace(String tr) {
    LicenseJNI.CommonHandleProxy_Trace(tr);
  }

  public void SetRemoteServer(String sRemoteServer) {
    LicenseJNI.CommonHandleProxy_SetRemoteServer(swigCPtr, this, sRemoteServer);
  }

  public void SetCommType(SWIGTYPE_p_flxActCommType ct) {
    LicenseJNI.CommonHandleProxy_SetCommType(swigCPtr, this, SWIGTYPE_p_flxActCommType.getCPtr(ct));
  }

  public void RepairLocalTrustedStorage() {
    LicenseJNI.CommonHandleProxy_RepairLocalTrustedStorage(swigCPtr, this);
  }

  /**
   * SetLocal and IsLocal act on this handle's own native pointer.
   */
  public void SetLocal(boolean bLocal) {
    LicenseJNI.CommonHandleProxy_SetLocal(swigCPtr, this, bLocal);
  }

  public boolean IsLocal() {
    return LicenseJNI.CommonHandleProxy_IsLocal(swigCPtr, this);
  }

  /**
   * GetMachineID1 and GetMachineID2 are instance calls, unlike the static m_machineID accessors
   * below, which need no handle.
   */
  public String GetMachineID1() {
    return LicenseJNI.CommonHandleProxy_GetMachineID1(swigCPtr, this);
  }

  public String GetMachineID2() {
    return LicenseJNI.CommonHandleProxy_GetMachineID2(swigCPtr, this);
  }

  /**
   * Changing this value affects every handle, since it is reached without any instance pointer.
   */
  public static void setM_machineID1(String value) {
    LicenseJNI.CommonHandleProxy_m_machineID1_set(value);
  }

  public static String getM_machineID1() {
    return LicenseJNI.CommonHandleProxy_m_machineID1_get();
  }

  public static void setM_machineID2(String value) {
    LicenseJNI.CommonHandleProxy_m_machineID2_set(value);
  }

  public static String getM_machineID2() {
    return LicenseJNI.CommonHandleProxy_m_machineID2_get();
  }

}
