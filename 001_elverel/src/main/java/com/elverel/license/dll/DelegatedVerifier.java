/*
 * Wraps a native verifier that is a subtype of IVerifier, so it can be passed wherever the base
 * type is expected. It is built with a shared IVerifier handle as its delegate, and SetDelegate
 * can replace that handle. Each licensing call, such as activation, return, offline responses,
 * registration, entitlement lookup and core-count checks, goes directly to a LicenseJNI entry
 * point with this object's address. Java holds no other state. Native results come back as new
 * owning wrappers.
 */
package com.elverel.license.dll;

public class DelegatedVerifier extends IVerifier {
  /**
   * Address typed as this subclass. The base class keeps its own upcast address, which may differ,
   * so each level stores its own.
   */
  private long swigCPtr;

  public DelegatedVerifier(long cPtr, boolean cMemoryOwn) {
    // The upcast converts the address to the base-class pointer before IVerifier stores it.
    // Ownership is held in the inherited swigCMemOwn.
    super(LicenseJNI.DelegatedVerifier_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(DelegatedVerifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees through the subclass's native destructor first and clears swigCMemOwn. Then super.delete
   * only sets the base address to zero and does not free the object a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_DelegatedVerifier(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public DelegatedVerifier(SWIGTYPE_p_std__shared_ptrT_License__IVerifier_t spDelegate) {
    // Creates an owning native verifier. spDelegate is passed by address, and null becomes 0.
    this(LicenseJNI.new_DelegatedVerifier(SWIGTYPE_p_std__shared_ptrT_License__IVerifier_t.getCPtr(spDelegate)), true);
  }

  public void SetDelegate(SWIGTYPE_p_std__shared_ptrT_License__IVerifier_t spDelegate) {
    LicenseJNI.DelegatedVerifier_SetDelegate(swigCPtr, this, SWIGTYPE_p_std__shared_ptrT_License__IVerifier_t.getCPtr(spDelegate));
  }

  public void SetupLicensing(LicenseInfoPtr newLic) {
    // newLic is passed by address together with its wrapper reference, which keeps it reachable
    // during the call.
    LicenseJNI.DelegatedVerifier_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(newLic), newLic);
  }

  public LicenseStateInfo GetLicenseState() {
    return new LicenseStateInfo(LicenseJNI.DelegatedVerifier_GetLicenseState(swigCPtr, this), true);
  }

  public boolean NeedLicense() {
    return LicenseJNI.DelegatedVerifier_NeedLicense(swigCPtr, this);
  }

  public boolean IsTrial() {
    return LicenseJNI.DelegatedVerifier_IsTrial(swigCPtr, this);
  }

  public boolean IsAsr() {
    return LicenseJNI.DelegatedVerifier_IsAsr(swigCPtr, this);
  }

  public boolean IsOEMLicense() {
    return LicenseJNI.DelegatedVerifier_IsOEMLicense(swigCPtr, this);
  }

  public boolean NeedsRegistration() {
    return LicenseJNI.DelegatedVerifier_NeedsRegistration(swigCPtr, this);
  }

  public void Activate(String strKey) {
    LicenseJNI.DelegatedVerifier_Activate(swigCPtr, this, strKey);
  }

  public void ActivateRemoveTrial(String strKey) {
    LicenseJNI.DelegatedVerifier_ActivateRemoveTrial(swigCPtr, this, strKey);
  }

  public void ActivateTrial() {
    LicenseJNI.DelegatedVerifier_ActivateTrial(swigCPtr, this);
  }

  public void ActivateReader() {
    LicenseJNI.DelegatedVerifier_ActivateReader(swigCPtr, this);
  }

  public void ActivatePublic() {
    LicenseJNI.DelegatedVerifier_ActivatePublic(swigCPtr, this);
  }

  public void ActivateOEM() {
    LicenseJNI.DelegatedVerifier_ActivateOEM(swigCPtr, this);
  }

  public void ActivateServerASR(String strKey) {
    LicenseJNI.DelegatedVerifier_ActivateServerASR(swigCPtr, this, strKey);
  }

  public boolean ProcessOfflineActivationResponse(String response_text) {
    // Of the two offline-response calls, only this one returns a boolean.
    return LicenseJNI.DelegatedVerifier_ProcessOfflineActivationResponse(swigCPtr, this, response_text);
  }

  public void ProcessOfflineReturnResponse(String response_text) {
    LicenseJNI.DelegatedVerifier_ProcessOfflineReturnResponse(swigCPtr, this, response_text);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList countSetIdentifiers) {
    // The criteria list is passed by address. The result list is a new wrapper that owns its
    // native storage.
    return new EntitlementList(LicenseJNI.DelegatedVerifier_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(countSetIdentifiers), countSetIdentifiers), true);
  }

  public void Return(String strKey) {
    LicenseJNI.DelegatedVerifier_Return(swigCPtr, this, strKey);
  }

  public void ResyncAll() {
    LicenseJNI.DelegatedVerifier_ResyncAll(swigCPtr, this);
  }

  public void Register(LicenseInfoPtr li, RegistrationFields regInfo) {
    // Both arguments are passed as address plus reference. A null wrapper becomes address 0.
    LicenseJNI.DelegatedVerifier_Register(swigCPtr, this, LicenseInfoPtr.getCPtr(li), li, RegistrationFields.getCPtr(regInfo), regInfo);
  }

  public RegistrationFields GetLastRegistrationInfo() {
    return new RegistrationFields(LicenseJNI.DelegatedVerifier_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded() {
    LicenseJNI.DelegatedVerifier_PostRegistrationIfNeeded(swigCPtr, this);
  }

  public long DetectMachineCoreCount() {
    return LicenseJNI.DelegatedVerifier_DetectMachineCoreCount(swigCPtr, this);
  }

  public boolean DetectMachineCoreCountConsistency() {
    return LicenseJNI.DelegatedVerifier_DetectMachineCoreCountConsistency(swigCPtr, this);
  }

  public void LogLicenseInfoImpl(LicenseStateInfo stateInfo, boolean bLogEltData) {
    LicenseJNI.DelegatedVerifier_LogLicenseInfoImpl(swigCPtr, this, LicenseStateInfo.getCPtr(stateInfo), stateInfo, bLogEltData);
  }

  public CommonHandleFactoryPtr GetFactory() {
    return new CommonHandleFactoryPtr(LicenseJNI.DelegatedVerifier_GetFactory(swigCPtr, this), true);
  }

}
