/*
 * Wraps a native license verifier and forwards activation, lookup, registration and reporting
 * calls to LicenseJNI with the held pointer. Activation and registration methods return void,
 * while GetLicenseState, NeedLicense and the other boolean queries report on the verifier. Native
 * objects returned by these methods come back as new owning wrappers, except __deref__, which
 * lends a Verifier view or returns null. The native verifier is freed only when this wrapper owns
 * it.
 */
package com.elverel.license.dll;

public class LicenseVerifierPtr {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public LicenseVerifierPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LicenseVerifierPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before freeing, so a later finalize() finds nothing left to free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_LicenseVerifierPtr(swigCPtr);
    }
    swigCPtr = 0;
  }

  /**
   * Borrowed view, valid only while this handle lives; null when native code returns zero.
   */
  public Verifier __deref__() {
    long cPtr = LicenseJNI.LicenseVerifierPtr___deref__(swigCPtr, this);
    return (cPtr == 0) ? null : new Verifier(cPtr, false);
  }

  public LicenseVerifierPtr() {
    this(LicenseJNI.new_LicenseVerifierPtr(), true);
  }

  public void SetupLicensing(LicenseInfoPtr srcLicense) {
    LicenseJNI.LicenseVerifierPtr_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(srcLicense), srcLicense);
  }

  /**
   * Each call makes a new owning LicenseStateInfo, which LogLicenseInfoImpl accepts together with
   * the reactivating flag.
   */
  public LicenseStateInfo GetLicenseState() {
    return new LicenseStateInfo(LicenseJNI.LicenseVerifierPtr_GetLicenseState(swigCPtr, this), true);
  }

  public boolean NeedLicense() {
    return LicenseJNI.LicenseVerifierPtr_NeedLicense(swigCPtr, this);
  }

  public void Activate(String serial) {
    LicenseJNI.LicenseVerifierPtr_Activate(swigCPtr, this, serial);
  }

  public void ActivateRemoveTrial(String serial) {
    LicenseJNI.LicenseVerifierPtr_ActivateRemoveTrial(swigCPtr, this, serial);
  }

  public void ActivateTrial() {
    LicenseJNI.LicenseVerifierPtr_ActivateTrial(swigCPtr, this);
  }

  public void ActivateReader() {
    LicenseJNI.LicenseVerifierPtr_ActivateReader(swigCPtr, this);
  }

  public void ActivatePublic() {
    LicenseJNI.LicenseVerifierPtr_ActivatePublic(swigCPtr, this);
  }

  public void ActivateOEM() {
    LicenseJNI.LicenseVerifierPtr_ActivateOEM(swigCPtr, this);
  }

  public void ActivateServerASR(String serial) {
    LicenseJNI.LicenseVerifierPtr_ActivateServerASR(swigCPtr, this, serial);
  }

  /**
   * Reports its outcome as a boolean, unlike ProcessOfflineReturnResponse, which returns nothing.
   */
  public boolean ProcessOfflineActivationResponse(String response) {
    return LicenseJNI.LicenseVerifierPtr_ProcessOfflineActivationResponse(swigCPtr, this, response);
  }

  public void ProcessOfflineReturnResponse(String response) {
    LicenseJNI.LicenseVerifierPtr_ProcessOfflineReturnResponse(swigCPtr, this, response);
  }

  /**
   * The returned EntitlementList owns its native list; a null criteria list is sent as a zero
   * pointer.
   */
  public EntitlementList LookupMultipleEntitlements(CriteriaList criteria) {
    return new EntitlementList(LicenseJNI.LicenseVerifierPtr_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(criteria), criteria), true);
  }

  public void Return(String feature) {
    LicenseJNI.LicenseVerifierPtr_Return(swigCPtr, this, feature);
  }

  public void ResyncAll() {
    LicenseJNI.LicenseVerifierPtr_ResyncAll(swigCPtr, this);
  }

  /**
   * Both arguments are unwrapped with getCPtr, so null for either reaches native code as 0.
   */
  public void Register(LicenseInfoPtr srcLicense, RegistrationFields newReg) {
    LicenseJNI.LicenseVerifierPtr_Register(swigCPtr, this, LicenseInfoPtr.getCPtr(srcLicense), srcLicense, RegistrationFields.getCPtr(newReg), newReg);
  }

  public RegistrationFields GetLastRegistrationInfo() {
    return new RegistrationFields(LicenseJNI.LicenseVerifierPtr_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded() {
    LicenseJNI.LicenseVerifierPtr_PostRegistrationIfNeeded(swigCPtr, this);
  }

  /**
   * The native core count is returned as a Java long, not narrowed to int.
   */
  public long DetectMachineCoreCount() {
    return LicenseJNI.LicenseVerifierPtr_DetectMachineCoreCount(swigCPtr, this);
  }

  public boolean DetectMachineCoreCountConsistency() {
    return LicenseJNI.LicenseVerifierPtr_DetectMachineCoreCountConsistency(swigCPtr, this);
  }

  public void LogLicenseInfoImpl(LicenseStateInfo licenseState, boolean reactivating) {
    LicenseJNI.LicenseVerifierPtr_LogLicenseInfoImpl(swigCPtr, this, LicenseStateInfo.getCPtr(licenseState), licenseState, reactivating);
  }

  /**
   * Wraps the factory handle as owning, creating a new wrapper on every call.
   */
  public CommonHandleFactoryPtr GetFactory() {
    return new CommonHandleFactoryPtr(LicenseJNI.LicenseVerifierPtr_GetFactory(swigCPtr, this), true);
  }

  public boolean IsTrial() {
    return LicenseJNI.LicenseVerifierPtr_IsTrial(swigCPtr, this);
  }

  public boolean IsAsr() {
    return LicenseJNI.LicenseVerifierPtr_IsAsr(swigCPtr, this);
  }

  public boolean IsOEMLicense() {
    return LicenseJNI.LicenseVerifierPtr_IsOEMLicense(swigCPtr, this);
  }

  public boolean NeedsRegistration() {
    return LicenseJNI.LicenseVerifierPtr_NeedsRegistration(swigCPtr, this);
  }

  public void LogLicenseInfo() {
    LicenseJNI.LicenseVerifierPtr_LogLicenseInfo(swigCPtr, this);
  }

}
