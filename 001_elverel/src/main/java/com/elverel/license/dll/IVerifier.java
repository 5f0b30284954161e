/*
 * Exposes a native license verifier that sets up licensing, reports license state, activates by
 * key or by mode, handles offline responses, returns features, registers and logs. Each instance
 * method forwards its stored native address plus this wrapper to LicenseJNI, and every object
 * handed back comes in a new Java-owned wrapper. Native-object arguments go over as both address
 * and wrapper, and a null wrapper gives address 0.
 */
package com.elverel.license.dll;

public class IVerifier {
  /**
   * Native address of the verifier; it is zero after delete(), and from then on the instance
   * methods hand 0 to the native side.
   */
  private long swigCPtr;

  /**
   * True when this wrapper owns the native verifier and delete() must free it; the constructor's
   * second argument sets it.
   */
  protected boolean swigCMemOwn;

  public IVerifier(long cPtr, boolean bFutureUse) {
    swigCMemOwn = bFutureUse;
    swigCPtr = cPtr;
  }

  public static long getCPtr(IVerifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized and idempotent: the first call frees the native object if it is owned and clears
   * the flag, and later calls see a zero address and do nothing. finalize() calls this too.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_IVerifier(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public void SetupLicensing(LicenseInfoPtr licenseInfo) {
    LicenseJNI.IVerifier_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(licenseInfo), licenseInfo);
  }

  /**
   * Each call yields a fresh LicenseStateInfo that owns the returned native object, so its
   * delete() or finalizer releases it.
   */
  public LicenseStateInfo GetLicenseState() {
    return new LicenseStateInfo(LicenseJNI.IVerifier_GetLicenseState(swigCPtr, this), true);
  }

  public boolean NeedLicense() {
    return LicenseJNI.IVerifier_NeedLicense__SWIG_0(swigCPtr, this);
  }

  /**
   * Static overload that needs no verifier instance; the model is passed as a plain int.
   */
  public static boolean NeedLicense(int model) {
    return LicenseJNI.IVerifier_NeedLicense__SWIG_1(model);
  }

  public boolean IsTrial() {
    return LicenseJNI.IVerifier_IsTrial(swigCPtr, this);
  }

  public boolean IsAsr() {
    return LicenseJNI.IVerifier_IsAsr(swigCPtr, this);
  }

  public boolean IsOEMLicense() {
    return LicenseJNI.IVerifier_IsOEMLicense(swigCPtr, this);
  }

  public boolean NeedsRegistration() {
    return LicenseJNI.IVerifier_NeedsRegistration(swigCPtr, this);
  }

  public void Activate(String key) {
    LicenseJNI.IVerifier_Activate(swigCPtr, this, key);
  }

  public void ActivateRemoveTrial(String key) {
    LicenseJNI.IVerifier_ActivateRemoveTrial(swigCPtr, this, key);
  }

  public void ActivateTrial() {
    LicenseJNI.IVerifier_ActivateTrial(swigCPtr, this);
  }

  public void ActivateReader() {
    LicenseJNI.IVerifier_ActivateReader(swigCPtr, this);
  }

  public void ActivatePublic() {
    LicenseJNI.IVerifier_ActivatePublic(swigCPtr, this);
  }

  public void ActivateOEM() {
    LicenseJNI.IVerifier_ActivateOEM(swigCPtr, this);
  }

  public void ActivateServerASR(String activationKey) {
    LicenseJNI.IVerifier_ActivateServerASR(swigCPtr, this, activationKey);
  }

  /**
   * Only the activation response reports a boolean result; the return-response handler below
   * returns nothing.
   */
  public boolean ProcessOfflineActivationResponse(String response) {
    return LicenseJNI.IVerifier_ProcessOfflineActivationResponse(swigCPtr, this, response);
  }

  public void ProcessOfflineReturnResponse(String response) {
    LicenseJNI.IVerifier_ProcessOfflineReturnResponse(swigCPtr, this, response);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList criterias) {
    return new EntitlementList(LicenseJNI.IVerifier_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(criterias), criterias), true);
  }

  public void Return(String feature) {
    LicenseJNI.IVerifier_Return(swigCPtr, this, feature);
  }

  public void ResyncAll() {
    LicenseJNI.IVerifier_ResyncAll(swigCPtr, this);
  }

  public void Register(LicenseInfoPtr licenseInfo, RegistrationFields fields) {
    LicenseJNI.IVerifier_Register(swigCPtr, this, LicenseInfoPtr.getCPtr(licenseInfo), licenseInfo, RegistrationFields.getCPtr(fields), fields);
  }

  public RegistrationFields GetLastRegistrationInfo() {
    return new RegistrationFields(LicenseJNI.IVerifier_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded() {
    LicenseJNI.IVerifier_PostRegistrationIfNeeded(swigCPtr, this);
  }

  public long DetectMachineCoreCount() {
    return LicenseJNI.IVerifier_DetectMachineCoreCount(swigCPtr, this);
  }

  public boolean DetectMachineCoreCountConsistency() {
    return LicenseJNI.IVerifier_DetectMachineCoreCountConsistency(swigCPtr, this);
  }

  public void LogLicenseInfoImpl(LicenseStateInfo info, boolean updateCheck) {
    LicenseJNI.IVerifier_LogLicenseInfoImpl(swigCPtr, this, LicenseStateInfo.getCPtr(info), info, updateCheck);
  }

  public void LogLicenseInfo() {
    LicenseJNI.IVerifier_LogLicenseInfo(swigCPtr, this);
  }

  public CommonHandleFactoryPtr GetFactory() {
    return new CommonHandleFactoryPtr(LicenseJNI.IVerifier_GetFactory(swigCPtr, this), true);
  }

}
