/*
 * Java proxy for a native server verifier strategy: each method forwards to a LicenseJNI call with
 * this object's native address, so every call needs the object not yet deleted. Arguments cross as
 * addresses taken through their classes' getCPtr, and object results come back as fresh wrappers
 * that own what they hold. The base VerifierStrategy keeps the upcast address and the ownership
 * flag, and delete releases this level before handing on to the base. Instances come from the
 * public constructor, from the static create factory, or by wrapping an existing address.
 */
package com.elverel.license.dll;

public class ServerVerifierStrategy extends VerifierStrategy {
  /**
   * Native address of the object as this subclass; zero marks a deleted or empty wrapper.
   */
  private long swigCPtr;

  /**
   * The address is upcast natively before reaching the base class, since the base part may sit at
   * a different address; cMemoryOwn decides whether delete frees the native object.
   */
  public ServerVerifierStrategy(long cPtr, boolean cMemoryOwn) {
    super(LicenseJNI.ServerVerifierStrategy_SWIGUpcast(cPtr), cMemoryOwn);
    swigCPtr = cPtr;
  }

  public static long getCPtr(ServerVerifierStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs delete when the collector finalizes the proxy, so an owning object not deleted by hand is
   * still freed, though at no set time.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Clears the ownership flag before the native delete so a second call, or finalize after a
   * manual delete, cannot free the object twice; a non-owning wrapper only forgets its address.
   * Calling super.delete last lets the base drop its own address too, and synchronized stops two
   * threads from both passing the checks.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ServerVerifierStrategy(swigCPtr);
      }
      swigCPtr = 0;
    }
    super.delete();
  }

  public ServerVerifierStrategy(String arg0, String arg1, String arg2, String arg3) {
    // The new native object is owned by this wrapper, so delete or finalization frees it.
    this(LicenseJNI.new_ServerVerifierStrategy(arg0, arg1, arg2, arg3), true);
  }

  /**
   * The proxy travels with its address so it stays reachable while the native call runs; each call
   * returns a separate owning LicenseInfoPtr.
   */
  public LicenseInfoPtr Lookup(Criteria arg0){
    return new LicenseInfoPtr(LicenseJNI.ServerVerifierStrategy_Lookup__SWIG_0(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public LicenseInfoPtr Lookup(Criteria arg0, String arg1){
    return new LicenseInfoPtr(LicenseJNI.ServerVerifierStrategy_Lookup__SWIG_1(swigCPtr, this, Criteria.getCPtr(arg0), arg0, arg1), true);
  }

  public LicenseInfoList LookupAll(Criteria arg0){
    return new LicenseInfoList(LicenseJNI.ServerVerifierStrategy_LookupAll(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public LicenseInfoList LookupAllServerOrAppTS(Criteria arg0){
    return new LicenseInfoList(LicenseJNI.ServerVerifierStrategy_LookupAllServerOrAppTS(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  /**
   * Both the criteria and the license pointer pass as address plus object, so neither can be
   * collected mid-call.
   */
  public ProductInfoPtr LookupProductForLicense(Criteria arg0, LicenseInfoPtr arg1){
    return new ProductInfoPtr(LicenseJNI.ServerVerifierStrategy_LookupProductForLicense(swigCPtr, this, Criteria.getCPtr(arg0), arg0, LicenseInfoPtr.getCPtr(arg1), arg1), true);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList arg0){
    return new EntitlementList(LicenseJNI.ServerVerifierStrategy_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(arg0), arg0), true);
  }

  public void Activate(String arg0){
    LicenseJNI.ServerVerifierStrategy_Activate(swigCPtr, this, arg0);
  }

  public void Return(String arg0){
    LicenseJNI.ServerVerifierStrategy_Return(swigCPtr, this, arg0);
  }

  public void ActivateTrialASR(){
    LicenseJNI.ServerVerifierStrategy_ActivateTrialASR(swigCPtr, this);
  }

  public void ActivateInitialASR(){
    LicenseJNI.ServerVerifierStrategy_ActivateInitialASR(swigCPtr, this);
  }

  public void ActivateServerASR(String arg0){
    LicenseJNI.ServerVerifierStrategy_ActivateServerASR(swigCPtr, this, arg0);
  }

  public boolean Resync(String arg0){
    return LicenseJNI.ServerVerifierStrategy_Resync(swigCPtr, this, arg0);
  }

  public void ResyncAll(Criteria arg0){
    LicenseJNI.ServerVerifierStrategy_ResyncAll(swigCPtr, this, Criteria.getCPtr(arg0), arg0);
  }

  public boolean ProcessOfflineActivationResponse(String arg0){
    return LicenseJNI.ServerVerifierStrategy_ProcessOfflineActivationResponse(swigCPtr, this, arg0);
  }

  public void ProcessOfflineReturnResponse(String arg0){
    LicenseJNI.ServerVerifierStrategy_ProcessOfflineReturnResponse(swigCPtr, this, arg0);
  }

  public void Remove(String arg0){
    LicenseJNI.ServerVerifierStrategy_Remove(swigCPtr, this, arg0);
  }

  public boolean IsGraceActive(Info arg0, RegistrationProductVersion arg1){
    return LicenseJNI.ServerVerifierStrategy_IsGraceActive(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void StartGracePeriod(Info arg0, RegistrationProductVersion arg1){
    LicenseJNI.ServerVerifierStrategy_StartGracePeriod(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void Register(Criteria arg0, Info arg1, RegistrationFields arg2){
    LicenseJNI.ServerVerifierStrategy_Register(swigCPtr, this, Criteria.getCPtr(arg0), arg0, Info.getCPtr(arg1), arg1, RegistrationFields.getCPtr(arg2), arg2);
  }

  public boolean IsRegistered(Info arg0, RegistrationProductVersion arg1){
    return LicenseJNI.ServerVerifierStrategy_IsRegistered(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void SetRegistered(Info arg0, RegistrationProductVersion arg1){
    LicenseJNI.ServerVerifierStrategy_SetRegistered(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public int GetRegWarning(String arg0){
    return LicenseJNI.ServerVerifierStrategy_GetRegWarning(swigCPtr, this, arg0);
  }

  public void SetRegWarning(String arg0, int arg1){
    LicenseJNI.ServerVerifierStrategy_SetRegWarning(swigCPtr, this, arg0, arg1);
  }

  /**
   * Each call yields a separate owning RegistrationFields wrapper that the caller must let go or
   * delete.
   */
  public RegistrationFields GetLastRegistrationInfo(){
    return new RegistrationFields(LicenseJNI.ServerVerifierStrategy_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded(Criteria arg0, Info arg1){
    LicenseJNI.ServerVerifierStrategy_PostRegistrationIfNeeded(swigCPtr, this, Criteria.getCPtr(arg0), arg0, Info.getCPtr(arg1), arg1);
  }

  public void LogLicenseInfo(LicenseStateInfo arg0, boolean arg1){
    LicenseJNI.ServerVerifierStrategy_LogLicenseInfo(swigCPtr, this, LicenseStateInfo.getCPtr(arg0), arg0, arg1);
  }

  public void SetupLicensing(LicenseInfoPtr arg0){
    LicenseJNI.ServerVerifierStrategy_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(arg0), arg0);
  }

  public CommonHandleFactoryPtr GetFactory(){
    return new CommonHandleFactoryPtr(LicenseJNI.ServerVerifierStrategy_GetFactory(swigCPtr, this), true);
  }

  public void SetTrialActivator(String arg0){
    LicenseJNI.ServerVerifierStrategy_SetTrialActivator(swigCPtr, this, arg0);
  }

  public void RereadLicenseFile(){
    LicenseJNI.ServerVerifierStrategy_RereadLicenseFile(swigCPtr, this);
  }

  public String GetRegistryEntryName(){
    return LicenseJNI.ServerVerifierStrategy_GetRegistryEntryName(swigCPtr, this);
  }

  /**
   * Needs no instance; the native side builds the strategy and it returns inside an owning
   * VerifierStrategyPtr rather than as a ServerVerifierStrategy.
   */
  public static VerifierStrategyPtr create(String arg0, String arg1, String arg2, String arg3, boolean arg4, boolean arg5){
    return new VerifierStrategyPtr(LicenseJNI.ServerVerifierStrategy_create(arg0, arg1, arg2, arg3, arg4, arg5), true);
  }

}
