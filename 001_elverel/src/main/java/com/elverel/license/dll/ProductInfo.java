/*
 * Wraps one native product license record and forwards each query to LicenseJNI with swigCPtr.
 * Trust checks, license details and dates are read from native code on each call, so nothing is
 * cached in Java. Methods that return DateTime or LicenseInfoList wrap a native result that the
 * new wrapper owns and frees.
 */
package com.elverel.license.dll;

public class ProductInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ProductInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ProductInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native record only when owned, then zeroes swigCPtr so later calls do nothing.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ProductInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public ProductInfo() {
    this(LicenseJNI.new_ProductInfo__SWIG_0(), true);
  }

  /**
   * Passes the raw addresses of the spec proxy and the entitlement list, plus the list wrapper
   * itself, to the native constructor.
   */
  public ProductInfo(SWIGTYPE_p_License__FlxAct__CommonProdLicSpcProxy theSpc, LicenseInfoList entitlements) {
    this(LicenseJNI.new_ProductInfo__SWIG_1(SWIGTYPE_p_License__FlxAct__CommonProdLicSpcProxy.getCPtr(theSpc), LicenseInfoList.getCPtr(entitlements), entitlements), true);
  }

  /**
   * The IsTrust methods each ask native code about one trust aspect and return its boolean
   * unchanged.
   */
  public boolean IsFullyTrusted() {
    return LicenseJNI.ProductInfo_IsFullyTrusted(swigCPtr, this);
  }

  public boolean IsTrustRestore() {
    return LicenseJNI.ProductInfo_IsTrustRestore(swigCPtr, this);
  }

  public boolean IsTrustHost() {
    return LicenseJNI.ProductInfo_IsTrustHost(swigCPtr, this);
  }

  public boolean IsTrustTime() {
    return LicenseJNI.ProductInfo_IsTrustTime(swigCPtr, this);
  }

  public boolean IsEnabled() {
    return LicenseJNI.ProductInfo_IsEnabled(swigCPtr, this);
  }

  public String GetEntitlementID() {
    return LicenseJNI.ProductInfo_GetEntitlementID(swigCPtr, this);
  }

  public String GetFulfillmentID() {
    return LicenseJNI.ProductInfo_GetFulfillmentID(swigCPtr, this);
  }

  public String GetProductKey() {
    return LicenseJNI.ProductInfo_GetProductKey(swigCPtr, this);
  }

  public String GetProductName() {
    return LicenseJNI.ProductInfo_GetProductName(swigCPtr, this);
  }

  /**
   * Returns the expiry as a string, while the maintenance and issue dates also come as owned
   * DateTime wrappers.
   */
  public String GetExpireDate() {
    return LicenseJNI.ProductInfo_GetExpireDate(swigCPtr, this);
  }

  /**
   * The DateTime wrapper owns its native result, so its delete or finalize frees it.
   */
  public DateTime GetMaintenanceDate() {
    return new DateTime(LicenseJNI.ProductInfo_GetMaintenanceDate(swigCPtr, this), true);
  }

  public String GetMaintenanceDateStr() {
    return LicenseJNI.ProductInfo_GetMaintenanceDateStr(swigCPtr, this);
  }

  public String GetFeatureLines() {
    return LicenseJNI.ProductInfo_GetFeatureLines(swigCPtr, this);
  }

  public DateTime GetIssueDate() {
    return new DateTime(LicenseJNI.ProductInfo_GetIssueDate(swigCPtr, this), true);
  }

  /**
   * Native counts come back as Java long.
   */
  public long GetInteractors() {
    return LicenseJNI.ProductInfo_GetInteractors(swigCPtr, this);
  }

  public long GetViewers() {
    return LicenseJNI.ProductInfo_GetViewers(swigCPtr, this);
  }

  public boolean IsTrial() {
    return LicenseJNI.ProductInfo_IsTrial(swigCPtr, this);
  }

  public boolean IsASR() {
    return LicenseJNI.ProductInfo_IsASR(swigCPtr, this);
  }

  /**
   * The returned list wrapper owns its native list, so each call gives a separately freed object.
   */
  public LicenseInfoList GetFeatures() {
    return new LicenseInfoList(LicenseJNI.ProductInfo_GetFeatures(swigCPtr, this), true);
  }

}
