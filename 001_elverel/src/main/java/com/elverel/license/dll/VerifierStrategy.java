/*
 * Forwards every strategy operation to native code. Each method passes swigCPtr and this to a
 * LicenseJNI function named VerifierStrategy_ plus the method name, and turns each object argument
 * into its native address through that argument class's getCPtr. Native objects that come back
 * (LicenseInfoPtr, LicenseInfoList, ProductInfoPtr, EntitlementList, RegistrationFields,
 * CommonHandleFactoryPtr) are wrapped with the ownership flag set to true. Strings, booleans and
 * ints are returned as plain values. Whether delete frees this wrapper's own native object depends
 * only on swigCMemOwn, which __deref__ in VerifierStrategyPtr sets to false.
 */
package com.elverel.license.dll;

/**
 * Wraps a native verifier strategy: how licenses are looked up, activated, returned and
 * registered. The native class is abstract, so instances come from a derived class such as
 * ServerVerifierStrategy, or from VerifierStrategyPtr.__deref__.
 */
public class VerifierStrategy {
  /**
   * Native address of the strategy; 0 after delete, after which every method passes 0 to native
   * code.
   */
  private long swigCPtr;
  /**
   * Protected so that a subclass can test and clear it in its own delete.
   */
  protected boolean swigCMemOwn;

  /**
   * Adopts the address with no native call; pass false when another object owns the strategy, so
   * that delete leaves it alone.
   */
  public VerifierStrategy(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Gives 0 for a null wrapper, which is how a null argument reaches native code.
   */
  public static long getCPtr(VerifierStrategy obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Frees an owned native strategy once the wrapper is garbage-collected without an explicit
   * delete.
   */
  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        // Clearing the flag first means a repeated delete, or a finalize after delete, never frees
        // the object twice.
        swigCMemOwn = false;
        LicenseJNI.delete_VerifierStrategy(swigCPtr);
      }
      // The address is dropped even when it was not owned, so the wrapper stops using it in both
      // cases.
      swigCPtr = 0;
    }
  }

  /**
   * The two Lookup overloads reach separate native entries, __SWIG_0 and __SWIG_1; only the second
   * passes the extra string.
   */
  public LicenseInfoPtr Lookup(Criteria arg0){
    return new LicenseInfoPtr(LicenseJNI.VerifierStrategy_Lookup__SWIG_0(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public LicenseInfoPtr Lookup(Criteria arg0, String arg1){
    return new LicenseInfoPtr(LicenseJNI.VerifierStrategy_Lookup__SWIG_1(swigCPtr, this, Criteria.getCPtr(arg0), arg0, arg1), true);
  }

  /**
   * Returns an owned list; LookupAllServerOrAppTS below follows the same path through its own
   * native entry.
   */
  public LicenseInfoList LookupAll(Criteria arg0){
    return new LicenseInfoList(LicenseJNI.VerifierStrategy_LookupAll(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public LicenseInfoList LookupAllServerOrAppTS(Criteria arg0){
    return new LicenseInfoList(LicenseJNI.VerifierStrategy_LookupAllServerOrAppTS(swigCPtr, this, Criteria.getCPtr(arg0), arg0), true);
  }

  public ProductInfoPtr LookupProductForLicense(Criteria arg0, LicenseInfoPtr arg1){
    // Both the criteria and the license handle go down as native addresses; the returned product
    // handle is owned by the caller.
    return new ProductInfoPtr(LicenseJNI.VerifierStrategy_LookupProductForLicense(swigCPtr, this, Criteria.getCPtr(arg0), arg0, LicenseInfoPtr.getCPtr(arg1), arg1), true);
  }

  public EntitlementList LookupMultipleEntitlements(CriteriaList arg0){
    return new EntitlementList(LicenseJNI.VerifierStrategy_LookupMultipleEntitlements(swigCPtr, this, CriteriaList.getCPtr(arg0), arg0), true);
  }

  public void Activate(String arg0){
    LicenseJNI.VerifierStrategy_Activate(swigCPtr, this, arg0);
  }

  public void Return(String arg0){
    LicenseJNI.VerifierStrategy_Return(swigCPtr, this, arg0);
  }

  public void ActivateTrialASR(){
    LicenseJNI.VerifierStrategy_ActivateTrialASR(swigCPtr, this);
  }

  public void ActivateInitialASR(){
    LicenseJNI.VerifierStrategy_ActivateInitialASR(swigCPtr, this);
  }

  public void ActivateServerASR(String arg0){
    LicenseJNI.VerifierStrategy_ActivateServerASR(swigCPtr, this, arg0);
  }

  /**
   * Resync returns the native boolean for the given string, while ResyncAll returns nothing and
   * takes criteria instead.
   */
  public boolean Resync(String arg0){
    return LicenseJNI.VerifierStrategy_Resync(swigCPtr, this, arg0);
  }

  public void ResyncAll(Criteria arg0){
    LicenseJNI.VerifierStrategy_ResyncAll(swigCPtr, this, Criteria.getCPtr(arg0), arg0);
  }

  public boolean ProcessOfflineActivationResponse(String arg0){
    return LicenseJNI.VerifierStrategy_ProcessOfflineActivationResponse(swigCPtr, this, arg0);
  }

  public void ProcessOfflineReturnResponse(String arg0){
    LicenseJNI.VerifierStrategy_ProcessOfflineReturnResponse(swigCPtr, this, arg0);
  }

  public void Remove(String arg0){
    LicenseJNI.VerifierStrategy_Remove(swigCPtr, this, arg0);
  }

  /**
   * IsGraceActive and IsRegistered take the same Info and version pair as their setters
   * StartGracePeriod and SetRegistered.
   */
  public boolean IsGraceActive(Info arg0, RegistrationProductVersion arg1){
    return LicenseJNI.VerifierStrategy_IsGraceActive(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void StartGracePeriod(Info arg0, RegistrationProductVersion arg1){
    LicenseJNI.VerifierStrategy_StartGracePeriod(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void Register(Criteria arg0, Info arg1, RegistrationFields arg2){
    LicenseJNI.VerifierStrategy_Register(swigCPtr, this, Criteria.getCPtr(arg0), arg0, Info.getCPtr(arg1), arg1, RegistrationFields.getCPtr(arg2), arg2);
  }

  public boolean IsRegistered(Info arg0, RegistrationProductVersion arg1){
    return LicenseJNI.VerifierStrategy_IsRegistered(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  public void SetRegistered(Info arg0, RegistrationProductVersion arg1){
    LicenseJNI.VerifierStrategy_SetRegistered(swigCPtr, this, Info.getCPtr(arg0), arg0, RegistrationProductVersion.getCPtr(arg1), arg1);
  }

  /**
   * The int is passed through as the native call returns it, and SetRegWarning sends one back with
   * the same string argument.
   */
  public int GetRegWarning(String arg0){
    return LicenseJNI.VerifierStrategy_GetRegWarning(swigCPtr, this, arg0);
  }

  public void SetRegWarning(String arg0, int arg1){
    LicenseJNI.VerifierStrategy_SetRegWarning(swigCPtr, this, arg0, arg1);
  }

  public RegistrationFields GetLastRegistrationInfo(){
    // Each call wraps a new native RegistrationFields object that the caller owns.
    return new RegistrationFields(LicenseJNI.VerifierStrategy_GetLastRegistrationInfo(swigCPtr, this), true);
  }

  public void PostRegistrationIfNeeded(Criteria arg0, Info arg1){
    LicenseJNI.VerifierStrategy_PostRegistrationIfNeeded(swigCPtr, this, Criteria.getCPtr(arg0), arg0, Info.getCPtr(arg1), arg1);
  }

  public void LogLicenseInfo(LicenseStateInfo arg0, boolean arg1){
    LicenseJNI.VerifierStrategy_LogLicenseInfo(swigCPtr, this, LicenseStateInfo.getCPtr(arg0), arg0, arg1);
  }

  public void SetupLicensing(LicenseInfoPtr arg0){
    LicenseJNI.VerifierStrategy_SetupLicensing(swigCPtr, this, LicenseInfoPtr.getCPtr(arg0), arg0);
  }

  public CommonHandleFactoryPtr GetFactory(){
    // The factory handle comes back as a new owned wrapper on each call.
    return new CommonHandleFactoryPtr(LicenseJNI.VerifierStrategy_GetFactory(swigCPtr, this), true);
  }

  public String GetRegistryEntryName(){
    // The native result comes back as a Java String.
    return LicenseJNI.VerifierStrategy_GetRegistryEntryName(swigCPtr, this);
  }

  public void ActivateReaderASR(){
    LicenseJNI.VerifierStrategy_ActivateReaderASR(swigCPtr, this);
  }

  public void ActivatePublicASR(){
    LicenseJNI.VerifierStrategy_ActivatePublicASR(swigCPtr, this);
  }

  public void ActivateOEMASR(){
    LicenseJNI.VerifierStrategy_ActivateOEMASR(swigCPtr, this);
  }

}
