/*
 * Bridges license checks to native code. Each method passes this object's native address, and any
 * argument wrapper's address taken through getCPtr, to a LicenseJNI function of the same name.
 * Results that are native objects come back in new Java wrappers built with the ownership flag set
 * to true, while booleans and counts come back as plain values. The constructor that takes a
 * Criteria and a VerifierStrategyPtr creates the native verifier, which the activation, return,
 * resync and registration calls then act on. delete releases this class's native object first and
 * then hands off to the base class.
 */
package com.elverel.license.dll;

/**
 * Wraps a native verifier that checks licenses for a client through a verifier strategy. It keeps
 * its own pointer in swigCPtr, while the base class holds the upcast pointer.
 */
public class Verifier extends IVerifier {
  /**
   * Native address of the derived object; set to 0 by delete, after which every method passes 0 to
   * native code.
   */
  private long swigCPtr;

  /**
   * cMemoryOwn decides whether delete frees the native object; the base class receives the upcast
   * address rather than cPtr.
   */
  public Verifier(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.Verifier_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for null, so a null argument reaches native code as address 0.
   */
  public static long getCPtr(Verifier obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees an owned native object that was never deleted explicitly once the wrapper is
   * garbage-collected.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before the native delete, so a second call, such as delete followed by
      // finalize, cannot free the same object twice; synchronized keeps two threads from both
      // passing this test.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Verifier(swigCPtr);
      }
      swigCPtr = 0;
    }
    // Runs even when swigCPtr is already 0, so the base can still release its own state.
    super.delete();
  }

  /**
   * The new native verifier is owned by this wrapper.
   */
  public Verifier(Criteria _forClient, VerifierStrategyPtr _strategy) {
    this(LicenseJNI.new_Verifier(Criteria.getCPtr(_forClient), _forClient, VerifierStrategyPtr.getCPtr(_strategy), _strategy), true);
  }

  public void SetupLicensing(LicenseInfoPtr lip) {
    LicenseJNI.Verifier_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(lip), lip);
  }

  public LicenseStateInfo GetLicenseState() {
    // Each call wraps a fresh native state object that this caller then owns.
    return new LicenseStateInfo(LicenseJNI.Verifier_GetLicenseState(swigCPtr, this), true);
  }

  public boolean NeedLicense() {
    return LicenseJNI.Verifier_NeedLicense(swigCPtr, this);
  }

  public void Activate(String xARPrimaryKey) {
    LicenseJNI.Verifier_Activate(swigCPtr, this, xARPrimaryKey);
  }

  public void ActivateRemoveTrial(String xARPrimaryKey) {
    LicenseJNI.Verifier_ActivateRemoveTrial(swigCPtr, this, xARPrimaryKey);
  }

  public void ActivateTrial() {
    LicenseJNI.Verifier_ActivateTrial(swigCPtr, this);
  }

  public void ActivateReader() {
    LicenseJNI.Verifier_ActivateReader(swigCPtr, this);
  }

  public void ActivatePublic() {
    LicenseJNI.Verifier_ActivatePublic(swigCPtr, this);
  }

  public void ActivateOEM() {
    LicenseJNI.Verifier_ActivateOEM(swigCPtr, this);
  }

  public void ActivateServerASR(String asr) {
    LicenseJNI.Verifier_ActivateServerASR(swigCPtr, this, asr);
  }

  /**
   * Returns the native call's boolean unchanged.
   */
  public boolean ProcessOfflineActivationResponse(String response) {
    return LicenseJNI.Verifier_ProcessOfflineActivationResponse(swigCPtr, this, response);
  }

  public void ProcessOfflineReturnResponse(String response) {
    LicenseJNI.Verifier_ProcessOfflineReturnResponse(swigCPtr, this, response);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList clientCriteriaList) {
    // The list's native address comes from getCPtr, so a null list is sent as 0.
    return new EntitlementList(LicenseJNI.Verifier_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(clientCriteriaList), clientCriteriaList), true);
  }

  public void Return(String xARPrimaryKey) {
    LicenseJNI.Verifier_Return(swigCPtr, this, xARPrimaryKey);
  }

  public void ResyncAll() {
    LicenseJNI.Verifier_ResyncAll(swigCPtr, this);
  }

  public void Register(LicenseInfoPtr lip, RegistrationFields rf) {
    LicenseJNI.Verifier_Register(swigCPtr, this, LicenseInfoPtr.getCPtr(lip), lip, RegistrationFields.getCPtr(rf), rf);
  }

  public RegistrationFields GetLastRegistrationInfo() {
    return new RegistrationFields(LicenseJNI.Verifier_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded() {
    LicenseJNI.Verifier_PostRegistrationIfNeeded(swigCPtr, this);
  }

  public long DetectMachineCoreCount() {
    return LicenseJNI.Verifier_DetectMachineCoreCount(swigCPtr, this);
  }

  public boolean DetectMachineCoreCountConsistency() {
    return LicenseJNI.Verifier_DetectMachineCoreCountConsistency(swigCPtr, this);
  }

  public void LogLicenseInfoImpl(LicenseStateInfo lsi, boolean bStateChanged) {
    LicenseJNI.Verifier_LogLicenseInfoImpl(swigCPtr, this, LicenseStateInfo.getCPtr(lsi), lsi, bStateChanged);
  }

  public CommonHandleFactoryPtr GetFactory() {
    return new CommonHandleFactoryPtr(LicenseJNI.Verifier_GetFactory(swigCPtr, this), true);
  }

}
