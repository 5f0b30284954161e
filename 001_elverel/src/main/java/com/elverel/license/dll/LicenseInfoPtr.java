/*
 * Wraps a native handle to a license record and forwards each query or setter to LicenseJNI with
 * the held pointer. The Lookup family takes search criteria and returns new wrappers that own
 * their native results, while __deref__ lends an Info view. Ownership decides cleanup: delete() or
 * finalization frees the native handle only when this wrapper owns it, and any other call must
 * happen before that. Dates come back as owning DateTime wrappers; flags, counts and strings come
 * back as plain Java values.
 */
package com.elverel.license.dll;

public class LicenseInfoPtr {
  /**
   * Native address of the wrapped handle; it becomes 0 after delete(), and later calls then pass 0
   * to native code.
   */
  private long swigCPtr;
  /**
   * True only when this wrapper must free the native handle; wrappers handed out by a list or by
   * getM_activeLicense keep it false.
   */
  protected boolean swigCMemOwn;

  public LicenseInfoPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  /**
   * Unwraps for native calls, mapping a null wrapper to a zero pointer.
   */
  public static long getCPtr(LicenseInfoPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the native delete, so a second delete() or a finalize() after an
   * explicit delete frees nothing again.
   */
  public synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_LicenseInfoPtr(swigCPtr);
    }
    swigCPtr = 0;
  }

  /**
   * The Info view borrows this wrapper's handle and stays usable only while that handle lives; a
   * zero native result becomes null instead of a wrapper around address 0.
   */
  public Info __deref__() {
    long cPtr = LicenseJNI.LicenseInfoPtr___deref__(swigCPtr, this);
    return (cPtr == 0) ? null : new Info(cPtr, false);
  }

  public LicenseInfoPtr() {
    this(LicenseJNI.new_LicenseInfoPtr__SWIG_0(), true);
  }

  /**
   * Creates a new owned handle from src's native pointer; a null src sends 0 to the native
   * constructor.
   */
  public LicenseInfoPtr(LicenseInfoPtr src) {
    this(LicenseJNI.new_LicenseInfoPtr__SWIG_1(LicenseInfoPtr.getCPtr(src), src), true);
  }

  /**
   * Each Lookup overload passes this wrapper object alongside its pointer, which keeps it
   * reachable while the native search runs. The result is wrapped as owning without a zero check,
   * unlike __deref__, so callers get a wrapper even when the native result is empty.
   */
  public LicenseInfoPtr Lookup(Criteria ca, SWIGTYPE_p_std__mapT_std__string_TString_t restrictions) {
    return new LicenseInfoPtr(LicenseJNI.LicenseInfoPtr_Lookup__SWIG_0(swigCPtr, this, Criteria.getCPtr(ca), ca, SWIGTYPE_p_std__mapT_std__string_TString_t.getCPtr(restrictions)), true);
  }

  public LicenseInfoPtr Lookup(Criteria ca) {
    return new LicenseInfoPtr(LicenseJNI.LicenseInfoPtr_Lookup__SWIG_1(swigCPtr, this, Criteria.getCPtr(ca), ca), true);
  }

  public LicenseInfoPtr Lookup(Criteria ca, String version, CommonHandleFactory h) {
    return new LicenseInfoPtr(LicenseJNI.LicenseInfoPtr_Lookup__SWIG_2(swigCPtr, this, Criteria.getCPtr(ca), ca, version, CommonHandleFactory.getCPtr(h), h), true);
  }

  /**
   * Returns an owning wrapper around a native map, so the map is freed with that returned wrapper,
   * not with this one.
   */
  public SWIGTYPE_p_std__mapT_std__string_TString_t LookupFeatureFIDs(Criteria ca, CommonHandleFactory h) {
    return new SWIGTYPE_p_std__mapT_std__string_TString_t(LicenseJNI.LicenseInfoPtr_LookupFeatureFIDs(swigCPtr, this, Criteria.getCPtr(ca), ca, CommonHandleFactory.getCPtr(h), h), true);
  }

  public LicenseInfoPtr LookupTrial(Criteria ca, CommonHandleFactory h) {
    return new LicenseInfoPtr(LicenseJNI.LicenseInfoPtr_LookupTrial(swigCPtr, this, Criteria.getCPtr(ca), ca, CommonHandleFactory.getCPtr(h), h), true);
  }

  /**
   * The returned LicenseInfoList owns its native list, and the wrappers from its get(int) borrow
   * from that list.
   */
  public LicenseInfoList LookupAll(Criteria ca) {
    return new LicenseInfoList(LicenseJNI.LicenseInfoPtr_LookupAll(swigCPtr, this, Criteria.getCPtr(ca), ca), true);
  }

  public String GetFeature() {
    return LicenseJNI.LicenseInfoPtr_GetFeature(swigCPtr, this);
  }

  public boolean IsValid() {
    return LicenseJNI.LicenseInfoPtr_IsValid(swigCPtr, this);
  }

  public void MarkInvalid() {
    LicenseJNI.LicenseInfoPtr_MarkInvalid(swigCPtr, this);
  }

  public boolean IsPermanent() {
    return LicenseJNI.LicenseInfoPtr_IsPermanent(swigCPtr, this);
  }

  /**
   * Each date getter creates a separate owning DateTime on every call, which frees its own native
   * date when deleted.
   */
  public DateTime GetExpiration() {
    return new DateTime(LicenseJNI.LicenseInfoPtr_GetExpiration(swigCPtr, this), true);
  }

  public DateTime GetMaintenanceExpiration() {
    return new DateTime(LicenseJNI.LicenseInfoPtr_GetMaintenanceExpiration(swigCPtr, this), true);
  }

  public String GetMaintenanceExpirationString() {
    return LicenseJNI.LicenseInfoPtr_GetMaintenanceExpirationString(swigCPtr, this);
  }

  public String GetExpirationString() {
    return LicenseJNI.LicenseInfoPtr_GetExpirationString(swigCPtr, this);
  }

  public DateTime GetIssueDate() {
    return new DateTime(LicenseJNI.LicenseInfoPtr_GetIssueDate(swigCPtr, this), true);
  }

  public boolean IsActivated() {
    return LicenseJNI.LicenseInfoPtr_IsActivated(swigCPtr, this);
  }

  public String GetNotice() {
    return LicenseJNI.LicenseInfoPtr_GetNotice(swigCPtr, this);
  }

  public String GetSignature() {
    return LicenseJNI.LicenseInfoPtr_GetSignature(swigCPtr, this);
  }

  public String GetSerial() {
    return LicenseJNI.LicenseInfoPtr_GetSerial(swigCPtr, this);
  }

  public String GetFulfillmentID() {
    return LicenseJNI.LicenseInfoPtr_GetFulfillmentID(swigCPtr, this);
  }

  public void SetFulfillmentID(String id) {
    LicenseJNI.LicenseInfoPtr_SetFulfillmentID(swigCPtr, this, id);
  }

  public int GetDaysRemaining() {
    return LicenseJNI.LicenseInfoPtr_GetDaysRemaining(swigCPtr, this);
  }

  public int GetWarnDays() {
    return LicenseJNI.LicenseInfoPtr_GetWarnDays(swigCPtr, this);
  }

  /**
   * The warning threshold comes from the caller here, whereas GetWarnDays takes no argument and
   * reads its value from the license record.
   */
  public boolean ShouldWarn(int daysToWarn) {
    return LicenseJNI.LicenseInfoPtr_ShouldWarn(swigCPtr, this, daysToWarn);
  }

  public int GetMaintenanceDaysRemaining() {
    return LicenseJNI.LicenseInfoPtr_GetMaintenanceDaysRemaining(swigCPtr, this);
  }

  public boolean IsTrial() {
    return LicenseJNI.LicenseInfoPtr_IsTrial(swigCPtr, this);
  }

  public boolean IsOffline() {
    return LicenseJNI.LicenseInfoPtr_IsOffline(swigCPtr, this);
  }

  public boolean RequiresRegistration() {
    return LicenseJNI.LicenseInfoPtr_RequiresRegistration(swigCPtr, this);
  }

  /**
   * Compares this license with l for the given version; a null l reaches native code as a zero
   * pointer.
   */
  public boolean IsPreferredTo(LicenseInfoPtr l, String version) {
    return LicenseJNI.LicenseInfoPtr_IsPreferredTo(swigCPtr, this, LicenseInfoPtr.getCPtr(l), l, version);
  }

  public boolean HasAttribute(String name) {
    return LicenseJNI.LicenseInfoPtr_HasAttribute(swigCPtr, this, name);
  }

  public String GetAttribute(String name) {
    return LicenseJNI.LicenseInfoPtr_GetAttribute(swigCPtr, this, name);
  }

  /**
   * HasCapability and GetCapability take the same feature name and version, so a caller can test
   * for a capability before reading its value.
   */
  public boolean HasCapability(String featureName, String version) {
    return LicenseJNI.LicenseInfoPtr_HasCapability(swigCPtr, this, featureName, version);
  }

  public String GetCapability(String featureName, String version) {
    return LicenseJNI.LicenseInfoPtr_GetCapability(swigCPtr, this, featureName, version);
  }

  public int GetLicensedViewers() {
    return LicenseJNI.LicenseInfoPtr_GetLicensedViewers(swigCPtr, this);
  }

  /**
   * The count setters write into the native record this wrapper points to, so any other wrapper
   * borrowing the same record sees the new value.
   */
  public void SetLicensedViewers(int count) {
    LicenseJNI.LicenseInfoPtr_SetLicensedViewers(swigCPtr, this, count);
  }

  public int GetLicensedInteractors() {
    return LicenseJNI.LicenseInfoPtr_GetLicensedInteractors(swigCPtr, this);
  }

  public void SetLicensedInteractors(int count) {
    LicenseJNI.LicenseInfoPtr_SetLicensedInteractors(swigCPtr, this, count);
  }

  public int GetLicensedCores() {
    return LicenseJNI.LicenseInfoPtr_GetLicensedCores(swigCPtr, this);
  }

  public void SetLicensedCores(int count) {
    LicenseJNI.LicenseInfoPtr_SetLicensedCores(swigCPtr, this, count);
  }

  public boolean HasGuestUser() {
    return LicenseJNI.LicenseInfoPtr_HasGuestUser(swigCPtr, this);
  }

  public void SetGuestUser(boolean guestUserValue) {
    LicenseJNI.LicenseInfoPtr_SetGuestUser(swigCPtr, this, guestUserValue);
  }

  public boolean HasGuestBranding() {
    return LicenseJNI.LicenseInfoPtr_HasGuestBranding(swigCPtr, this);
  }

  public void SetGuestBranding(boolean branding) {
    LicenseJNI.LicenseInfoPtr_SetGuestBranding(swigCPtr, this, branding);
  }

  public boolean HasSingleMachine() {
    return LicenseJNI.LicenseInfoPtr_HasSingleMachine(swigCPtr, this);
  }

  public void SetSingleMachine(boolean singleMachineValue) {
    LicenseJNI.LicenseInfoPtr_SetSingleMachine(swigCPtr, this, singleMachineValue);
  }

  public boolean HasValidBinding() {
    return LicenseJNI.LicenseInfoPtr_HasValidBinding(swigCPtr, this);
  }

  public boolean HasBindingAttribute() {
    return LicenseJNI.LicenseInfoPtr_HasBindingAttribute(swigCPtr, this);
  }

  public void SetBindingValid(boolean enable) {
    LicenseJNI.LicenseInfoPtr_SetBindingValid(swigCPtr, this, enable);
  }

  public boolean GetNoPeriodicCheck() {
    return LicenseJNI.LicenseInfoPtr_GetNoPeriodicCheck(swigCPtr, this);
  }

  public boolean GetNoInitialSQL() {
    return LicenseJNI.LicenseInfoPtr_GetNoInitialSQL(swigCPtr, this);
  }

  public String GetRegForm() {
    return LicenseJNI.LicenseInfoPtr_GetRegForm(swigCPtr, this);
  }

}
