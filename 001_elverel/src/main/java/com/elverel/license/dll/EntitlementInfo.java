/*
 * Wraps a native entitlement record created from a name and a ProductInfoList. Its methods query
 * identifiers, dates, keys and fulfillments from native code. Strings and the key List come back
 * as plain Java values. Dates and product lists come back as new owning wrappers.
 */
package com.elverel.license.dll;

import java.util.List;

public class EntitlementInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public EntitlementInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(EntitlementInfo obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_EntitlementInfo(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public EntitlementInfo(String thrift_name, ProductInfoList infos) {
    // infos is passed by address together with its wrapper, which keeps it reachable while the
    // native constructor runs.
    this(LicenseJNI.new_EntitlementInfo(thrift_name, ProductInfoList.getCPtr(infos), infos), true);
  }

  public String GetName() {
    return LicenseJNI.EntitlementInfo_GetName(swigCPtr, this);
  }

  public String GetEntitlementID() {
    return LicenseJNI.EntitlementInfo_GetEntitlementID(swigCPtr, this);
  }

  public DateTime GetMaintenanceDate() {
    // The maintenance date is available both as a DateTime object and as text through
    // GetMaintenanceDateStr. The expiration date is available only as text.
    return new DateTime(LicenseJNI.EntitlementInfo_GetMaintenanceDate(swigCPtr, this), true);
  }

  public String GetMaintenanceDateStr() {
    return LicenseJNI.EntitlementInfo_GetMaintenanceDateStr(swigCPtr, this);
  }

  public String GetExpirationDate() {
    return LicenseJNI.EntitlementInfo_GetExpirationDate(swigCPtr, this);
  }

  public String GetLocExpirationDate(long loc) {
    // loc goes to native code unchanged. The locale-taking date getters both return strings.
    return LicenseJNI.EntitlementInfo_GetLocExpirationDate(swigCPtr, this, loc);
  }

  public String GetLocMaintenanceDate(long loc) {
    return LicenseJNI.EntitlementInfo_GetLocMaintenanceDate(swigCPtr, this, loc);
  }

  public String GetProductKey() {
    return LicenseJNI.EntitlementInfo_GetProductKey(swigCPtr, this);
  }

  public String GetLatestKey() {
    return LicenseJNI.EntitlementInfo_GetLatestKey(swigCPtr, this);
  }

  public List GetAllKeys() {
    // Returns a raw List because the Java side declares no element type.
    return LicenseJNI.EntitlementInfo_GetAllKeys(swigCPtr, this);
  }

  public ProductInfoList GetFulfillments() {
    return new ProductInfoList(LicenseJNI.EntitlementInfo_GetFulfillments(swigCPtr, this), true);
  }

  public ProductInfoPtr GetLatestFulfillment() {
    // The returned ProductInfoPtr owns its native handle and frees it through its own delete.
    return new ProductInfoPtr(LicenseJNI.EntitlementInfo_GetLatestFulfillment(swigCPtr, this), true);
  }

  public boolean IsTrial() {
    return LicenseJNI.EntitlementInfo_IsTrial(swigCPtr, this);
  }

  public boolean IsASR() {
    return LicenseJNI.EntitlementInfo_IsASR(swigCPtr, this);
  }

}
