/*
 * Gives Java access to native OEM branding data: Singleton fetches an instance, and the query
 * methods pass swigCPtr plus opaque resource and out-value pointers to LicenseJNI. The Get methods
 * report success as a boolean and write their value into the native object behind the passed
 * pointer. SetAppVersion and RegisterSingleton act on static native state, not on one instance.
 */
package com.elverel.license.dll;

public class OEMInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public OEMInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(OEMInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Only frees the native object if this wrapper owns it; the ownership flag is cleared first so
   * the destructor runs once, and the pointer is zeroed.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_OEMInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Both Singleton overloads wrap the native result with ownership false, so delete never frees
   * the shared instance; each call makes a new Java wrapper.
   */
  public static OEMInfo Singleton(boolean returnAffiliateInfo) {
    return new OEMInfo(LicenseJNI.OEMInfo_Singleton__SWIG_0(returnAffiliateInfo), false);
  }

  public static OEMInfo Singleton() {
    return new OEMInfo(LicenseJNI.OEMInfo_Singleton__SWIG_1(), false);
  }

  /**
   * Passes only the raw function address from the wrapper to native code; getCPtr turns a null
   * func into 0.
   */
  public static void RegisterSingleton(SWIGTYPE_p_f___r_OEMInfo func) {
    LicenseJNI.OEMInfo_RegisterSingleton(SWIGTYPE_p_f___r_OEMInfo.getCPtr(func));
  }

  public boolean GetAsBoolean(SWIGTYPE_p_OEMResourceEnum__OEMResource resource) {
    return LicenseJNI.OEMInfo_GetAsBoolean(swigCPtr, this, SWIGTYPE_p_OEMResourceEnum__OEMResource.getCPtr(resource));
  }

  /**
   * On success the string goes into the native TString behind value, not into a Java String.
   */
  public boolean GetString(SWIGTYPE_p_OEMResourceEnum__OEMResource resource, SWIGTYPE_p_TString value) {
    return LicenseJNI.OEMInfo_GetString(swigCPtr, this, SWIGTYPE_p_OEMResourceEnum__OEMResource.getCPtr(resource), SWIGTYPE_p_TString.getCPtr(value));
  }

  /**
   * Works like GetString but fills a native int through the value pointer.
   */
  public boolean GetInteger(SWIGTYPE_p_OEMResourceEnum__OEMResource resource, SWIGTYPE_p_int value) {
    return LicenseJNI.OEMInfo_GetInteger(swigCPtr, this, SWIGTYPE_p_OEMResourceEnum__OEMResource.getCPtr(resource), SWIGTYPE_p_int.getCPtr(value));
  }

  public boolean GetBoolean(SWIGTYPE_p_OEMResourceEnum__OEMResource resource, SWIGTYPE_p_bool value) {
    return LicenseJNI.OEMInfo_GetBoolean(swigCPtr, this, SWIGTYPE_p_OEMResourceEnum__OEMResource.getCPtr(resource), SWIGTYPE_p_bool.getCPtr(value));
  }

  public boolean HasStringResource(SWIGTYPE_p_OEMResourceEnum__OEMResource resource) {
    return LicenseJNI.OEMInfo_HasStringResource(swigCPtr, this, SWIGTYPE_p_OEMResourceEnum__OEMResource.getCPtr(resource));
  }

  /**
   * The bitmap is written into the native object behind pBitmap; the boolean tells whether it was
   * found.
   */
  public boolean GetBitmap(SWIGTYPE_p_OEMResourceEnum__OEMResource resource, SWIGTYPE_p_CBitmap pBitmap) {
    return LicenseJNI.OEMInfo_GetBitmap(swigCPtr, this, SWIGTYPE_p_OEMResourceEnum__OEMResource.getCPtr(resource), SWIGTYPE_p_CBitmap.getCPtr(pBitmap));
  }

  public boolean HasBitmapResource(SWIGTYPE_p_OEMResourceEnum__OEMResource resource) {
    return LicenseJNI.OEMInfo_HasBitmapResource(swigCPtr, this, SWIGTYPE_p_OEMResourceEnum__OEMResource.getCPtr(resource));
  }

  public boolean IsOEM() {
    return LicenseJNI.OEMInfo_IsOEM(swigCPtr, this);
  }

  public boolean IsValidOEM() {
    return LicenseJNI.OEMInfo_IsValidOEM(swigCPtr, this);
  }

  public String OEMName() {
    return LicenseJNI.OEMInfo_OEMName(swigCPtr, this);
  }

  /**
   * Static call with no instance pointer.
   */
  public static void SetAppVersion(int appVersion) {
    LicenseJNI.OEMInfo_SetAppVersion(appVersion);
  }

  /**
   * The file name is passed as a native TString pointer.
   */
  public boolean ExtractEula(SWIGTYPE_p_TString eulaFileName) {
    return LicenseJNI.OEMInfo_ExtractEula(swigCPtr, this, SWIGTYPE_p_TString.getCPtr(eulaFileName));
  }

  public boolean HasEula() {
    return LicenseJNI.OEMInfo_HasEula(swigCPtr, this);
  }

  /**
   * The prefix goes into the native TString behind version, and the boolean reports success.
   */
  public boolean GetVersionPrefix(SWIGTYPE_p_TString version) {
    return LicenseJNI.OEMInfo_GetVersionPrefix(swigCPtr, this, SWIGTYPE_p_TString.getCPtr(version));
  }

}
