/*
 * Wraps a native shared pointer to a caching verifier and forwards each licensing call to
 * LicenseJNI along with the raw pointer. A handle either owns its pointer (the no-argument
 * constructor, create and createFromStrategy make owning handles) or borrows it, and only an
 * owning handle frees the native side, in delete or finalize. Getters that return native values
 * wrap them in new owning objects, while __deref__ hands out a borrowed CachingVerifier. After
 * delete, calls pass a zero pointer.
 */
package com.elverel.license.dll;

/**
 * Handle (native shared pointer) to a caching verifier, which keeps the last license state it
 * found until UpdateState asks again.
 */
public class LicenseCachingVerifierPtr {
  /**
   * Address of the native shared pointer; 0 after delete or when the handle was built around
   * nothing.
   */
  private long swigCPtr;
  /**
   * True when this handle must free the native pointer.
   */
  protected boolean swigCMemOwn;

  public LicenseCachingVerifierPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Lets other wrappers hand this pointer to native calls; a null handle becomes 0, so the native
   * side sees an empty pointer.
   */
  public static long getCPtr(LicenseCachingVerifierPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit delete and a later finalize cannot both free the native
   * pointer; the flag is cleared before the native delete for the same reason.
   */
  public synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_LicenseCachingVerifierPtr(swigCPtr);
    }
    // Zeroed even for a borrowed handle, so nothing later reaches the native object through this
    // wrapper.
    swigCPtr = 0;
  }

  /**
   * Returns null when the native pointer is empty; the CachingVerifier is created without
   * ownership.
   */
  public CachingVerifier __deref__() {
    // this is passed along with the pointer here and in every other call, which keeps the wrapper
    // reachable, and so keeps finalize from freeing the native object, while the native call runs.
    long cPtr = LicenseJNI.LicenseCachingVerifierPtr___deref__(swigCPtr, this);
    return (cPtr == 0) ? null : new CachingVerifier(cPtr, false);
  }

  public LicenseCachingVerifierPtr() {
    // Allocates a new native pointer that this handle owns and must free.
    this(LicenseJNI.new_LicenseCachingVerifierPtr(), true);
  }

  public void SetupLicensing(LicenseInfoPtr srcLicense) {
    // A null srcLicense reaches the native side as pointer 0.
    LicenseJNI.LicenseCachingVerifierPtr_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(srcLicense), srcLicense);
  }

  public LicenseStateInfo GetLicenseState() {
    // Each call builds a new wrapper with ownership set, so the returned object answers for
    // freeing its native value.
    return new LicenseStateInfo(LicenseJNI.LicenseCachingVerifierPtr_GetLicenseState(swigCPtr, this), true);
  }

  public boolean NeedLicense() {
    return LicenseJNI.LicenseCachingVerifierPtr_NeedLicense(swigCPtr, this);
  }

  public void Activate(String serial) {
    LicenseJNI.LicenseCachingVerifierPtr_Activate(swigCPtr, this, serial);
  }

  public void ActivateRemoveTrial(String serial) {
    LicenseJNI.LicenseCachingVerifierPtr_ActivateRemoveTrial(swigCPtr, this, serial);
  }

  public void ActivateTrial() {
    LicenseJNI.LicenseCachingVerifierPtr_ActivateTrial(swigCPtr, this);
  }

  public void ActivateReader() {
    LicenseJNI.LicenseCachingVerifierPtr_ActivateReader(swigCPtr, this);
  }

  public void ActivatePublic() {
    LicenseJNI.LicenseCachingVerifierPtr_ActivatePublic(swigCPtr, this);
  }

  public void ActivateOEM() {
    LicenseJNI.LicenseCachingVerifierPtr_ActivateOEM(swigCPtr, this);
  }

  public void ActivateServerASR(String serial) {
    LicenseJNI.LicenseCachingVerifierPtr_ActivateServerASR(swigCPtr, this, serial);
  }

  public boolean ProcessOfflineActivationResponse(String response) {
    return LicenseJNI.LicenseCachingVerifierPtr_ProcessOfflineActivationResponse(swigCPtr, this, response);
  }

  public void ProcessOfflineReturnResponse(String response) {
    LicenseJNI.LicenseCachingVerifierPtr_ProcessOfflineReturnResponse(swigCPtr, this, response);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList criteria) {
    // The criteria go by pointer; the matches come back in a new list wrapper with ownership set.
    return new EntitlementList(LicenseJNI.LicenseCachingVerifierPtr_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(criteria), criteria), true);
  }

  public void Return(String feature) {
    LicenseJNI.LicenseCachingVerifierPtr_Return(swigCPtr, this, feature);
  }

  public void ResyncAll() {
    LicenseJNI.LicenseCachingVerifierPtr_ResyncAll(swigCPtr, this);
  }

  public void UpdateState() {
    LicenseJNI.LicenseCachingVerifierPtr_UpdateState(swigCPtr, this);
  }

  public void Register(LicenseInfoPtr srcLicense, RegistrationFields newReg) {
    LicenseJNI.LicenseCachingVerifierPtr_Register(swigCPtr, this, LicenseInfoPtr.getCPtr(srcLicense), srcLicense, RegistrationFields.getCPtr(newReg), newReg);
  }

  public RegistrationFields GetLastRegistrationInfo() {
    return new RegistrationFields(LicenseJNI.LicenseCachingVerifierPtr_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded() {
    LicenseJNI.LicenseCachingVerifierPtr_PostRegistrationIfNeeded(swigCPtr, this);
  }

  public long DetectMachineCoreCount() {
    return LicenseJNI.LicenseCachingVerifierPtr_DetectMachineCoreCount(swigCPtr, this);
  }

  public boolean DetectMachineCoreCountConsistency() {
    return LicenseJNI.LicenseCachingVerifierPtr_DetectMachineCoreCountConsistency(swigCPtr, this);
  }

  public void LogLicenseInfoImpl(LicenseStateInfo licenseState, boolean reactivating) {
    LicenseJNI.LicenseCachingVerifierPtr_LogLicenseInfoImpl(swigCPtr, this, LicenseStateInfo.getCPtr(licenseState), licenseState, reactivating);
  }

  public CommonHandleFactoryPtr GetFactory() {
    // Each call wraps the factory in a new handle with ownership set.
    return new CommonHandleFactoryPtr(LicenseJNI.LicenseCachingVerifierPtr_GetFactory(swigCPtr, this), true);
  }

  public LicenseCachingVerifierPtr create(String _forUser, Criteria _forClient, String partner, String serverName, String serverAlternateList, String localServerName) {
    // Called on an existing handle, but the result is a separate handle that owns the pointer
    // returned; the caller deletes it or leaves it to finalize.
    return new LicenseCachingVerifierPtr(LicenseJNI.LicenseCachingVerifierPtr_create(swigCPtr, this, _forUser, Criteria.getCPtr(_forClient), _forClient, partner, serverName, serverAlternateList, localServerName), true);
  }

  public LicenseCachingVerifierPtr createFromStrategy(String _forUser, Criteria _forClient, VerifierStrategyPtr strategy) {
    // Like create, but takes a strategy handle in place of the partner and server names.
    return new LicenseCachingVerifierPtr(LicenseJNI.LicenseCachingVerifierPtr_createFromStrategy(swigCPtr, this, _forUser, Criteria.getCPtr(_forClient), _forClient, VerifierStrategyPtr.getCPtr(strategy), strategy), true);
  }

  public boolean IsTrial() {
    return LicenseJNI.LicenseCachingVerifierPtr_IsTrial(swigCPtr, this);
  }

  public boolean IsAsr() {
    return LicenseJNI.LicenseCachingVerifierPtr_IsAsr(swigCPtr, this);
  }

  public boolean IsOEMLicense() {
    return LicenseJNI.LicenseCachingVerifierPtr_IsOEMLicense(swigCPtr, this);
  }

  public boolean NeedsRegistration() {
    return LicenseJNI.LicenseCachingVerifierPtr_NeedsRegistration(swigCPtr, this);
  }

  public void LogLicenseInfo() {
    LicenseJNI.LicenseCachingVerifierPtr_LogLicenseInfo(swigCPtr, this);
  }

}
