/*
 * Wraps a native license record and its static lookups. Lookup, LookupTrial, LookupAll and
 * LookupFeatureFIDs take Criteria and, depending on the overload, a string map, a feature name or
 * a CommonHandleFactory. They return new Java-owned wrappers for license pointers, lists or maps.
 * Instance methods read or change the native record's dates, strings, day counts, seat counts and
 * flags, each by passing the stored address and this wrapper to LicenseJNI.
 */
package com.elverel.license.dll;

public class Info {
  /**
   * Native address of the record; delete() sets it to zero, and every instance method passes it
   * unchanged to the native side.
   */
  private long swigCPtr;

  /**
   * Whether delete() must free the native record; it is false for wrappers made with a false
   * second constructor argument.
   */
  protected boolean swigCMemOwn;

  public Info(long cPtr, boolean bFutureUse) {
    swigCMemOwn = bFutureUse;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Info obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Frees the native record only once, and only when it is owned. The flag is cleared before the
   * native delete and the address is zeroed after, so a repeat call or the finalizer does nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Info(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * The two-argument form also passes the map, but only as its address, while the Criteria goes
   * over as both address and wrapper.
   */
  public static LicenseInfoPtr Lookup(Criteria cb, SWIGTYPE_p_std__mapT_std__string_TString_t list) {
    return new LicenseInfoPtr(LicenseJNI.Info_Lookup__SWIG_0(Criteria.getCPtr(cb), cb, SWIGTYPE_p_std__mapT_std__string_TString_t.getCPtr(list)), true);
  }

  public static LicenseInfoPtr Lookup(Criteria cb) {
    return new LicenseInfoPtr(LicenseJNI.Info_Lookup__SWIG_1(Criteria.getCPtr(cb), cb), true);
  }

  public static SWIGTYPE_p_std__mapT_std__string_TString_t LookupFeatureFIDs(Criteria cb, CommonHandleFactory factory) {
    return new SWIGTYPE_p_std__mapT_std__string_TString_t(LicenseJNI.Info_LookupFeatureFIDs(Criteria.getCPtr(cb), cb, CommonHandleFactory.getCPtr(factory), factory), true);
  }

  public static LicenseInfoPtr LookupTrial(Criteria cb, CommonHandleFactory factory) {
    return new LicenseInfoPtr(LicenseJNI.Info_LookupTrial(Criteria.getCPtr(cb), cb, CommonHandleFactory.getCPtr(factory), factory), true);
  }

  /**
   * Narrows the lookup to one feature name and supplies a factory. Both the Criteria and the
   * factory go over as address plus wrapper, with address 0 for a null wrapper.
   */
  public static LicenseInfoPtr Lookup(Criteria cb, String feature, CommonHandleFactory factory) {
    return new LicenseInfoPtr(LicenseJNI.Info_Lookup__SWIG_2(Criteria.getCPtr(cb), cb, feature, CommonHandleFactory.getCPtr(factory), factory), true);
  }

  public static LicenseInfoList LookupAll(Criteria cb) {
    return new LicenseInfoList(LicenseJNI.Info_LookupAll(Criteria.getCPtr(cb), cb), true);
  }

  /**
   * Builds a fresh native record from a config with the given trial flag; the one-argument form
   * below calls a separate native constructor that takes no flag.
   */
  public Info(SWIGTYPE_p_config config, boolean trial) {
    this(LicenseJNI.new_Info__SWIG_0(SWIGTYPE_p_config.getCPtr(config), trial), true);
  }

  public Info(SWIGTYPE_p_config config) {
    this(LicenseJNI.new_Info__SWIG_1(SWIGTYPE_p_config.getCPtr(config)), true);
  }

  public String GetFeature() {
    return LicenseJNI.Info_GetFeature(swigCPtr, this);
  }

  public boolean IsValid() {
    return LicenseJNI.Info_IsValid(swigCPtr, this);
  }

  /**
   * Changes state inside the native record rather than in this wrapper, which holds no fields
   * besides the address and the ownership flag.
   */
  public void MarkInvalid() {
    LicenseJNI.Info_MarkInvalid(swigCPtr, this);
  }

  public boolean IsPermanent() {
    return LicenseJNI.Info_IsPermanent(swigCPtr, this);
  }

  /**
   * Each date getter returns a new DateTime that owns its native object, so repeated calls give
   * distinct wrappers that are released separately.
   */
  public DateTime GetExpiration() {
    return new DateTime(LicenseJNI.Info_GetExpiration(swigCPtr, this), true);
  }

  public DateTime GetMaintenanceExpiration() {
    return new DateTime(LicenseJNI.Info_GetMaintenanceExpiration(swigCPtr, this), true);
  }

  public String GetMaintenanceExpirationString() {
    return LicenseJNI.Info_GetMaintenanceExpirationString(swigCPtr, this);
  }

  public String GetExpirationString() {
    return LicenseJNI.Info_GetExpirationString(swigCPtr, this);
  }

  public DateTime GetIssueDate() {
    return new DateTime(LicenseJNI.Info_GetIssueDate(swigCPtr, this), true);
  }

  public boolean IsActivated() {
    return LicenseJNI.Info_IsActivated(swigCPtr, this);
  }

  public String GetNotice() {
    return LicenseJNI.Info_GetNotice(swigCPtr, this);
  }

  public String GetSignature() {
    return LicenseJNI.Info_GetSignature(swigCPtr, this);
  }

  public String GetSerial() {
    return LicenseJNI.Info_GetSerial(swigCPtr, this);
  }

  public String GetFulfillmentID() {
    return LicenseJNI.Info_GetFulfillmentID(swigCPtr, this);
  }

  public void SetFulfillmentID(String fid) {
    LicenseJNI.Info_SetFulfillmentID(swigCPtr, this, fid);
  }

  /**
   * Day counts come straight from the native side as int; this wrapper applies no range check.
   */
  public int GetDaysRemaining() {
    return LicenseJNI.Info_GetDaysRemaining(swigCPtr, this);
  }

  public int GetWarnDays() {
    return LicenseJNI.Info_GetWarnDays(swigCPtr, this);
  }

  /**
   * The maintenance day threshold is passed through, and the decision is made natively.
   */
  public boolean ShouldWarn(int maintenanceDays) {
    return LicenseJNI.Info_ShouldWarn(swigCPtr, this, maintenanceDays);
  }

  public int GetMaintenanceDaysRemaining() {
    return LicenseJNI.Info_GetMaintenanceDaysRemaining(swigCPtr, this);
  }

  public boolean IsTrial() {
    return LicenseJNI.Info_IsTrial(swigCPtr, this);
  }

  public boolean IsOffline() {
    return LicenseJNI.Info_IsOffline(swigCPtr, this);
  }

  public boolean RequiresRegistration() {
    return LicenseJNI.Info_RequiresRegistration(swigCPtr, this);
  }

  /**
   * Compares against another license pointer for a named feature; a null other is passed as
   * address 0.
   */
  public boolean IsPreferredTo(LicenseInfoPtr other, String featureName) {
    return LicenseJNI.Info_IsPreferredTo(swigCPtr, this, LicenseInfoPtr.getCPtr(other), other, featureName);
  }

  public boolean HasAttribute(String name) {
    return LicenseJNI.Info_HasAttribute(swigCPtr, this, name);
  }

  public String GetAttribute(String name) {
    return LicenseJNI.Info_GetAttribute(swigCPtr, this, name);
  }

  public boolean HasCapability(String name, String facet) {
    return LicenseJNI.Info_HasCapability(swigCPtr, this, name, facet);
  }

  public String GetCapability(String name, String facet) {
    return LicenseJNI.Info_GetCapability(swigCPtr, this, name, facet);
  }

  public int GetLicensedViewers() {
    return LicenseJNI.Info_GetLicensedViewers(swigCPtr, this);
  }

  /**
   * Setters write counts and flags into the native record; the Java side keeps no copy and does no
   * validation.
   */
  public void SetLicensedViewers(int count) {
    LicenseJNI.Info_SetLicensedViewers(swigCPtr, this, count);
  }

  public int GetLicensedInteractors() {
    return LicenseJNI.Info_GetLicensedInteractors(swigCPtr, this);
  }

  public void SetLicensedInteractors(int count) {
    LicenseJNI.Info_SetLicensedInteractors(swigCPtr, this, count);
  }

  public int GetLicensedCores() {
    return LicenseJNI.Info_GetLicensedCores(swigCPtr, this);
  }

  public void SetLicensedCores(int count) {
    LicenseJNI.Info_SetLicensedCores(swigCPtr, this, count);
  }

  public boolean HasGuestUser() {
    return LicenseJNI.Info_HasGuestUser(swigCPtr, this);
  }

  public void SetGuestUser(boolean guest) {
    LicenseJNI.Info_SetGuestUser(swigCPtr, this, guest);
  }

  public boolean HasGuestBranding() {
    return LicenseJNI.Info_HasGuestBranding(swigCPtr, this);
  }

  public void SetGuestBranding(boolean guest) {
    LicenseJNI.Info_SetGuestBranding(swigCPtr, this, guest);
  }

  public boolean HasSingleMachine() {
    return LicenseJNI.Info_HasSingleMachine(swigCPtr, this);
  }

  public void SetSingleMachine(boolean singleMachine) {
    LicenseJNI.Info_SetSingleMachine(swigCPtr, this, singleMachine);
  }

  public boolean HasValidBinding() {
    return LicenseJNI.Info_HasValidBinding(swigCPtr, this);
  }

  public boolean HasBindingAttribute() {
    return LicenseJNI.Info_HasBindingAttribute(swigCPtr, this);
  }

  public void SetBindingValid(boolean bindingValid) {
    LicenseJNI.Info_SetBindingValid(swigCPtr, this, bindingValid);
  }

  public boolean GetNoPeriodicCheck() {
    return LicenseJNI.Info_GetNoPeriodicCheck(swigCPtr, this);
  }

  public boolean GetNoInitialSQL() {
    return LicenseJNI.Info_GetNoInitialSQL(swigCPtr, this);
  }

  public String GetRegForm() {
    return LicenseJNI.Info_GetRegForm(swigCPtr, this);
  }

}
