/*
 * Wraps a native caching verifier so Java code can drive licensing: setup, activation of several
 * license kinds, offline responses, returns, resync, registration and machine core-count checks.
 * Each instance method forwards its own native pointer plus the Java object to LicenseJNI. Wrapper
 * arguments are converted to raw pointers with the matching getCPtr. Instances come from the two
 * constructors, or from the static create and createFromStrategy factories, which return an owning
 * pointer wrapper instead. Results that are native objects come back as new owning wrappers, so
 * each must be deleted or left to finalization.
 */
package com.elverel.license.dll;

public class CachingVerifier extends IVerifier {
  /**
   * Pointer to the native object as this class sees it; the base class keeps its own pointer,
   * obtained through the upcast in the constructor.
   */
  private long swigCPtr;

  /**
   * Adopts an existing native object; when cMemoryOwn is true, delete frees it, and when false the
   * wrapper only borrows it.
   */
  public CachingVerifier(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.CachingVerifier_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(CachingVerifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Lets garbage collection release the native object if delete was never called.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Clears swigCMemOwn before the native delete and then zeroes swigCPtr, so repeated or
   * concurrent calls free the object at most once; super.delete then drops the base pointer.
   */
  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_CachingVerifier(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  /**
   * Builds a new native verifier and marks it owned; a null argument is passed as pointer 0.
   */
  public CachingVerifier(Criteria _forClient, VerifierStrategyPtr _strategy) {
    this(LicenseJNI.new_CachingVerifier__SWIG_0(Criteria.getCPtr(_forClient), _forClient, VerifierStrategyPtr.getCPtr(_strategy), _strategy), true);
  }

  public CachingVerifier(Verifier v) {
    this(LicenseJNI.new_CachingVerifier__SWIG_1(Verifier.getCPtr(v), v), true);
  }

  public void SetupLicensing(LicenseInfoPtr lip) {
    // Passing this along with the raw pointer keeps the wrapper reachable, so finalize cannot free
    // the object while the native call runs.
    LicenseJNI.CachingVerifier_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(lip), lip);
  }

  /**
   * The returned state object is owned by the caller and is freed on its delete or finalization.
   */
  public LicenseStateInfo GetLicenseState() {
    return new LicenseStateInfo(LicenseJNI.CachingVerifier_GetLicenseState(swigCPtr, this), true);
  }

  public boolean NeedLicense() {
    return LicenseJNI.CachingVerifier_NeedLicense(swigCPtr, this);
  }

  public void Activate(String xARPrimaryKey) {
    LicenseJNI.CachingVerifier_Activate(swigCPtr, this, xARPrimaryKey);
  }

  public void ActivateRemoveTrial(String xARPrimaryKey) {
    LicenseJNI.CachingVerifier_ActivateRemoveTrial(swigCPtr, this, xARPrimaryKey);
  }

  public void ActivateTrial() {
    LicenseJNI.CachingVerifier_ActivateTrial(swigCPtr, this);
  }

  public void ActivateReader() {
    LicenseJNI.CachingVerifier_ActivateReader(swigCPtr, this);
  }

  public void ActivatePublic() {
    LicenseJNI.CachingVerifier_ActivatePublic(swigCPtr, this);
  }

  public void ActivateOEM() {
    LicenseJNI.CachingVerifier_ActivateOEM(swigCPtr, this);
  }

  public void ActivateServerASR(String asr) {
    LicenseJNI.CachingVerifier_ActivateServerASR(swigCPtr, this, asr);
  }

  public boolean ProcessOfflineActivationResponse(String response) {
    return LicenseJNI.CachingVerifier_ProcessOfflineActivationResponse(swigCPtr, this, response);
  }

  public void ProcessOfflineReturnResponse(String response) {
    LicenseJNI.CachingVerifier_ProcessOfflineReturnResponse(swigCPtr, this, response);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList clientCriteriaList) {
    return new EntitlementList(LicenseJNI.CachingVerifier_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(clientCriteriaList), clientCriteriaList), true);
  }

  public void Return(String xARPrimaryKey) {
    LicenseJNI.CachingVerifier_Return(swigCPtr, this, xARPrimaryKey);
  }

  public void ResyncAll() {
    LicenseJNI.CachingVerifier_ResyncAll(swigCPtr, this);
  }

  public void UpdateState() {
    LicenseJNI.CachingVerifier_UpdateState(swigCPtr, this);
  }

  public void Register(LicenseInfoPtr lip, RegistrationFields rf) {
    LicenseJNI.CachingVerifier_Register(swigCPtr, this, LicenseInfoPtr.getCPtr(lip), lip, RegistrationFields.getCPtr(rf), rf);
  }

  public RegistrationFields GetLastRegistrationInfo() {
    return new RegistrationFields(LicenseJNI.CachingVerifier_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded() {
    LicenseJNI.CachingVerifier_PostRegistrationIfNeeded(swigCPtr, this);
  }

  public long DetectMachineCoreCount() {
    return LicenseJNI.CachingVerifier_DetectMachineCoreCount(swigCPtr, this);
  }

  public boolean DetectMachineCoreCountConsistency() {
    return LicenseJNI.CachingVerifier_DetectMachineCoreCountConsistency(swigCPtr, this);
  }

  public void LogLicenseInfoImpl(LicenseStateInfo lsi, boolean bStateChanged) {
    LicenseJNI.CachingVerifier_LogLicenseInfoImpl(swigCPtr, this, LicenseStateInfo.getCPtr(lsi), lsi, bStateChanged);
  }

  public CommonHandleFactoryPtr GetFactory() {
    return new CommonHandleFactoryPtr(LicenseJNI.CachingVerifier_GetFactory(swigCPtr, this), true);
  }

  /**
   * Static factory that builds the verifier from server names rather than a strategy; the result
   * is an owning pointer wrapper, not a CachingVerifier.
   */
  public static LicenseCachingVerifierPtr create(String _forUser, Criteria _forClient, String partner, String serverName, String serverAlternateList, String localServerName) {
    return new LicenseCachingVerifierPtr(LicenseJNI.CachingVerifier_create(_forUser, Criteria.getCPtr(_forClient), _forClient, partner, serverName, serverAlternateList, localServerName), true);
  }

  public static LicenseCachingVerifierPtr createFromStrategy(String _forUser, Criteria _forClient, VerifierStrategyPtr strategy) {
    return new LicenseCachingVerifierPtr(LicenseJNI.CachingVerifier_createFromStrategy(_forUser, Criteria.getCPtr(_forClient), _forClient, VerifierStrategyPtr.getCPtr(strategy), strategy), true);
  }

}
