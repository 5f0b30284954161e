/*
 * Exposes a native license activator to Java. Each instance owns a native object created either
 * from flags or from a handle factory. Each method forwards its arguments, together with the
 * stored pointer, to a LicenseJNI entry point, so online activation, authorization replies,
 * offline request and response exchanges, return, removal and resync all run in native code. Call
 * delete when done; otherwise the finalizer frees the native object when the wrapper is collected.
 */
package com.elverel.license.dll;

import java.util.List;

public class Activator {
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native object; a pointer received with false belongs
   * to someone else.
   */
  protected boolean swigCMemOwn;

  public Activator(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Returns 0 for a null wrapper, which the native side receives as a null pointer.
   */
  public static long getCPtr(Activator obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Ownership is dropped before the free, so repeated delete calls and a later finalize never
      // free the same native object twice.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Activator(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Activator(int flags) {
    this(LicenseJNI.new_Activator__SWIG_0(flags), true);
  }

  public Activator(CommonHandleFactoryPtr Factory) {
    // The factory wrapper is passed next to its raw pointer, which keeps it reachable so its
    // finalizer cannot free the native factory during this call.
    this(LicenseJNI.new_Activator__SWIG_1(CommonHandleFactoryPtr.getCPtr(Factory), Factory), true);
  }

  /**
   * Static, so it runs without a native activator instance and takes only the file name.
   */
  public static String LoadASR(String FileName) {
    return LicenseJNI.Activator_LoadASR(FileName);
  }

  public boolean ValidateSerialNumber(String serialNumber, String productName) {
    // Passing this alongside swigCPtr keeps the wrapper reachable until the native call returns;
    // the other instance methods follow the same pattern.
    return LicenseJNI.Activator_ValidateSerialNumber(swigCPtr, this, serialNumber, productName);
  }

  public List AttemptOtherFormatSerialId(String serialId) {
    return LicenseJNI.Activator_AttemptOtherFormatSerialId(swigCPtr, this, serialId);
  }

  public void Activate(String serialId, String productName, boolean silent) {
    LicenseJNI.Activator_Activate__SWIG_0(swigCPtr, this, serialId, productName, silent);
  }

  public void Activate(String serialId, String productName) {
    LicenseJNI.Activator_Activate__SWIG_1(swigCPtr, this, serialId, productName);
  }

  public void Activate(List serialIds, String productName, boolean silent) {
    LicenseJNI.Activator_Activate__SWIG_2(swigCPtr, this, serialIds, productName, silent);
  }

  public void Activate(List serialIds, String productName) {
    LicenseJNI.Activator_Activate__SWIG_3(swigCPtr, this, serialIds, productName);
  }

  public void ActivateFromASR(String authorizationReply) {
    LicenseJNI.Activator_ActivateFromASR(swigCPtr, this, authorizationReply);
  }

  public void ActivateResourceASR(String authorizationReply) {
    LicenseJNI.Activator_ActivateResourceASR(swigCPtr, this, authorizationReply);
  }

  public void ActivateOEMResourceASR(String authorizationReply) {
    LicenseJNI.Activator_ActivateOEMResourceASR(swigCPtr, this, authorizationReply);
  }

  public String GenerateOfflineActivationRequestRb(String productName) {
    return LicenseJNI.Activator_GenerateOfflineActivationRequestRb(swigCPtr, this, productName);
  }

  public String GenerateOfflineActivationRequest(String productName) {
    return LicenseJNI.Activator_GenerateOfflineActivationRequest(swigCPtr, this, productName);
  }

  public String GenerateOfflineReturnRequest(String upn) {
    return LicenseJNI.Activator_GenerateOfflineReturnRequest(swigCPtr, this, upn);
  }

  public boolean ProcessOfflineActivationResponse(String response) {
    return LicenseJNI.Activator_ProcessOfflineActivationResponse(swigCPtr, this, response);
  }

  public boolean ProcessOfflineReturnResponse(String response) {
    return LicenseJNI.Activator_ProcessOfflineReturnResponse(swigCPtr, this, response);
  }

  public void Remove(String serialId) {
    LicenseJNI.Activator_Remove(swigCPtr, this, serialId);
  }

  public void Return(String upn) {
    LicenseJNI.Activator_Return(swigCPtr, this, upn);
  }

  public void ReturnAll(Criteria criteria, String Guid) {
    LicenseJNI.Activator_ReturnAll(swigCPtr, this, Criteria.getCPtr(criteria), criteria, Guid);
  }

  public boolean ResyncAll(Criteria criteria) {
    return LicenseJNI.Activator_ResyncAll(swigCPtr, this, Criteria.getCPtr(criteria), criteria);
  }

  public boolean Resync(String serialId, SWIGTYPE_p_setT_TString_t badSerialIds) {
    // Unlike the other object arguments, only the raw pointer of badSerialIds is passed, so the
    // caller must keep that wrapper reachable until the call returns.
    return LicenseJNI.Activator_Resync__SWIG_0(swigCPtr, this, serialId, SWIGTYPE_p_setT_TString_t.getCPtr(badSerialIds));
  }

  public boolean Resync(String serialId) {
    return LicenseJNI.Activator_Resync__SWIG_1(swigCPtr, this, serialId);
  }

  public String GetMachineID1() {
    return LicenseJNI.Activator_GetMachineID1(swigCPtr, this);
  }

  public String GetMachineID2() {
    return LicenseJNI.Activator_GetMachineID2(swigCPtr, this);
  }

}
