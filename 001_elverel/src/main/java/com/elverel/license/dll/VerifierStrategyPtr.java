/*
 * Exposes every operation of VerifierStrategy on the native handle itself. Each method passes the
 * handle's address to a LicenseJNI function prefixed VerifierStrategyPtr_, so a caller can use the
 * strategy without dereferencing it first. Argument and result wrapping follow the same rules as
 * in VerifierStrategy: object arguments go down through getCPtr, and returned native objects are
 * wrapped as owned. The no-argument constructor creates a handle this wrapper owns, while the
 * (long, boolean) constructor adopts an existing address. __deref__ returns a non-owning
 * VerifierStrategy view, so deleting the view never frees the strategy.
 */
package com.elverel.license.dll;

/**
 * Handle (native shared pointer) to a verifier strategy; every call goes to the strategy it
 * points at.
 */
public class VerifierStrategyPtr {
  /**
   * Native address of the handle; 0 after delete.
   */
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native handle.
   */
  protected boolean swigCMemOwn;

  /**
   * Adopts the address without a native call; cMemoryOwn decides whether delete frees it.
   */
  public VerifierStrategyPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Verifier's constructor calls this to pass a strategy handle down, and a null handle becomes 0.
   */
  public static long getCPtr(VerifierStrategyPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Freeing needs both a live address and ownership, and clearing the flag first stops a repeated
   * call from freeing the handle twice.
   */
  public synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_VerifierStrategyPtr(swigCPtr);
    }
    // Reset even when the handle was not owned, so later calls pass 0.
    swigCPtr = 0;
  }

  /**
   * Returns null when the native pointer is empty; the VerifierStrategy is created without
   * ownership.
   */
  public VerifierStrategy __deref__() {
    // Each call creates a new wrapper, so two results are separate Java objects even when they
    // point at the same strategy.
    long cPtr = LicenseJNI.VerifierStrategyPtr___deref__(swigCPtr, this);
    return (cPtr == 0) ? null : new VerifierStrategy(cPtr, false);
  }

  public VerifierStrategyPtr() {
    // The new native handle is owned here, so delete or finalize frees it.
    this(LicenseJNI.new_VerifierStrategyPtr(), true);
  }

  /**
   * The overloads go to separate native entries, __SWIG_0 and __SWIG_1; only the second sends the
   * extra string.
   */
  public LicenseInfoPtr Lookup(Criteria arg0){
    return new LicenseInfoPtr(LicenseJNI.VerifierStrategyPtr_Lookup__SWIG_0(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public LicenseInfoPtr Lookup(Criteria arg0, String arg1){
    return new LicenseInfoPtr(LicenseJNI.VerifierStrategyPtr_Lookup__SWIG_1(swigCPtr, this, Criteria.getCPtr(arg0), arg0, arg1), true);
  }

  public LicenseInfoList LookupAll(Criteria arg0){
    // Returns an owned list; LookupAllServerOrAppTS follows the same path through its own native
    // entry.
    return new LicenseInfoList(LicenseJNI.VerifierStrategyPtr_LookupAll(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public LicenseInfoList LookupAllServerOrAppTS(Criteria arg0){
    return new LicenseInfoList(LicenseJNI.VerifierStrategyPtr_LookupAllServerOrAppTS(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public ProductInfoPtr LookupProductForLicense(Criteria arg0, LicenseInfoPtr arg1){
    return new ProductInfoPtr(LicenseJNI.VerifierStrategyPtr_LookupProductForLicense(swigCPtr, this, Criteria.getCPtr(arg0), arg0, LicenseInfoPtr.getCPtr(arg1), arg1), true);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList arg0){
    // A null list is sent as address 0 through getCPtr.
    return new EntitlementList(LicenseJNI.VerifierStrategyPtr_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(arg0), arg0), true);
  }

  public void Activate(String arg0){
    LicenseJNI.VerifierStrategyPtr_Activate(swigCPtr, this, arg0);
  }

  public void Return(String arg0){
    LicenseJNI.VerifierStrategyPtr_Return(swigCPtr, this, arg0);
  }

  public void ActivateTrialASR(){
    LicenseJNI.VerifierStrategyPtr_ActivateTrialASR(swigCPtr, this);
  }

  public void ActivateInitialASR(){
    LicenseJNI.VerifierStrategyPtr_ActivateInitialASR(swigCPtr, this);
  }

  public void ActivateServerASR(String arg0){
    LicenseJNI.VerifierStrategyPtr_ActivateServerASR(swigCPtr, this, arg0);
  }

  public boolean Resync(String arg0){
    // Passes back the native boolean unchanged.
    return LicenseJNI.VerifierStrategyPtr_Resync(swigCPtr, this, arg0);
  }

  public void ResyncAll(Criteria arg0){
    LicenseJNI.VerifierStrategyPtr_ResyncAll(swigCPtr, this, Criteria.getCPtr(arg0), arg0);
  }

  public boolean ProcessOfflineActivationResponse(String arg0){
    // Returns the native boolean; ProcessOfflineReturnResponse below returns nothing.
    return LicenseJNI.VerifierStrategyPtr_ProcessOfflineActivationResponse(swigCPtr, this, arg0);
  }

  public void ProcessOfflineReturnResponse(String arg0){
    LicenseJNI.VerifierStrategyPtr_ProcessOfflineReturnResponse(swigCPtr, this, arg0);
  }

  public void Remove(String arg0){
    LicenseJNI.VerifierStrategyPtr_Remove(swigCPtr, this, arg0);
  }

  public boolean IsGraceActive(Info arg0, RegistrationProductVersion arg1){
    // The Info and version pair reach native code as two addresses.
    return LicenseJNI.VerifierStrategyPtr_IsGraceActive(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void StartGracePeriod(Info arg0, RegistrationProductVersion arg1){
    LicenseJNI.VerifierStrategyPtr_StartGracePeriod(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void Register(Criteria arg0, Info arg1, RegistrationFields arg2){
    LicenseJNI.VerifierStrategyPtr_Register(swigCPtr, this, Criteria.getCPtr(arg0), arg0, Info.getCPtr(arg1), arg1, RegistrationFields.getCPtr(arg2), arg2);
  }

  public boolean IsRegistered(Info arg0, RegistrationProductVersion arg1){
    return LicenseJNI.VerifierStrategyPtr_IsRegistered(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void SetRegistered(Info arg0, RegistrationProductVersion arg1){
    LicenseJNI.VerifierStrategyPtr_SetRegistered(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public int GetRegWarning(String arg0){
    // The native int is returned as it is; SetRegWarning sends one back with the same string
    // argument.
    return LicenseJNI.VerifierStrategyPtr_GetRegWarning(swigCPtr, this, arg0);
  }

  public void SetRegWarning(String arg0, int arg1){
    LicenseJNI.VerifierStrategyPtr_SetRegWarning(swigCPtr, this, arg0, arg1);
  }

  public RegistrationFields GetLastRegistrationInfo(){
    // Each call wraps a new owned RegistrationFields object.
    return new RegistrationFields(LicenseJNI.VerifierStrategyPtr_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded(Criteria arg0, Info arg1){
    LicenseJNI.VerifierStrategyPtr_PostRegistrationIfNeeded(swigCPtr, this, Criteria.getCPtr(arg0), arg0, Info.getCPtr(arg1), arg1);
  }

  public void LogLicenseInfo(LicenseStateInfo arg0, boolean arg1){
    LicenseJNI.VerifierStrategyPtr_LogLicenseInfo(swigCPtr, this, LicenseStateInfo.getCPtr(arg0), arg0, arg1);
  }

  public void SetupLicensing(LicenseInfoPtr arg0){
    LicenseJNI.VerifierStrategyPtr_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(arg0), arg0);
  }

  public CommonHandleFactoryPtr GetFactory(){
    // Each call returns a new owned factory-handle wrapper.
    return new CommonHandleFactoryPtr(LicenseJNI.VerifierStrategyPtr_GetFactory(swigCPtr, this), true);
  }

  public String GetRegistryEntryName(){
    // The native result comes back as a Java String.
    return LicenseJNI.VerifierStrategyPtr_GetRegistryEntryName(swigCPtr, this);
  }

  public void ActivateReaderASR(){
    LicenseJNI.VerifierStrategyPtr_ActivateReaderASR(swigCPtr, this);
  }

  public void ActivatePublicASR(){
    LicenseJNI.VerifierStrategyPtr_ActivatePublicASR(swigCPtr, this);
  }

  public void ActivateOEMASR(){
    // Forwards to the handle's own native entry, like ActivateReaderASR and ActivatePublicASR
    // above.
    LicenseJNI.VerifierStrategyPtr_ActivateOEMASR(swigCPtr, this);
  }

}
