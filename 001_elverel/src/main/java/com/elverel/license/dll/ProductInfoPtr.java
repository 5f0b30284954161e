/*
 * Wraps a native handle to a product record and forwards every query to LicenseJNI with swigCPtr.
 * The query methods mirror ProductInfo's but work through this handle, so a caller can read a list
 * element without dereferencing first. __deref__ gives a non-owning ProductInfo view of the same
 * record, and ProductInfoList get returns handles of this type.
 */
package com.elverel.license.dll;

public class ProductInfoPtr {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public ProductInfoPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(ProductInfoPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @SuppressWarnings("deprecation")
  protected void finalize() {
    delete();
  }

  /**
   * Frees the native handle only when owned, and zeroes swigCPtr so later calls and finalize skip
   * it.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_ProductInfoPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  /**
   * Returns null if the handle points to nothing (0); otherwise the ProductInfo does not own the
   * record, so deleting it never frees it.
   */
  public ProductInfo __deref__() {
    long cPtr = LicenseJNI.ProductInfoPtr___deref__(swigCPtr, this);
    return (cPtr == 0) ? null : new ProductInfo(cPtr, false);
  }

  /**
   * Creates a new handle that this wrapper owns.
   */
  public ProductInfoPtr() {
    this(LicenseJNI.new_ProductInfoPtr(), true);
  }

  /**
   * The IsTrust methods each return one native trust flag of the record behind the handle.
   */
  public boolean IsFullyTrusted() {
    return LicenseJNI.ProductInfoPtr_IsFullyTrusted(swigCPtr, this);
  }

  public boolean IsTrustRestore() {
    return LicenseJNI.ProductInfoPtr_IsTrustRestore(swigCPtr, this);
  }

  public boolean IsTrustHost() {
    return LicenseJNI.ProductInfoPtr_IsTrustHost(swigCPtr, this);
  }

  public boolean IsTrustTime() {
    return LicenseJNI.ProductInfoPtr_IsTrustTime(swigCPtr, this);
  }

  public boolean IsEnabled() {
    return LicenseJNI.ProductInfoPtr_IsEnabled(swigCPtr, this);
  }

  /**
   * The string getters each return a Java String filled by native code on every call.
   */
  public String GetEntitlementID() {
    return LicenseJNI.ProductInfoPtr_GetEntitlementID(swigCPtr, this);
  }

  public String GetFulfillmentID() {
    return LicenseJNI.ProductInfoPtr_GetFulfillmentID(swigCPtr, this);
  }

  public String GetProductKey() {
    return LicenseJNI.ProductInfoPtr_GetProductKey(swigCPtr, this);
  }

  public String GetProductName() {
    return LicenseJNI.ProductInfoPtr_GetProductName(swigCPtr, this);
  }

  public String GetExpireDate() {
    return LicenseJNI.ProductInfoPtr_GetExpireDate(swigCPtr, this);
  }

  /**
   * Returns a new DateTime that owns its native result and frees it on delete.
   */
  public DateTime GetMaintenanceDate() {
    return new DateTime(LicenseJNI.ProductInfoPtr_GetMaintenanceDate(swigCPtr, this), true);
  }

  public String GetMaintenanceDateStr() {
    return LicenseJNI.ProductInfoPtr_GetMaintenanceDateStr(swigCPtr, this);
  }

  public String GetFeatureLines() {
    return LicenseJNI.ProductInfoPtr_GetFeatureLines(swigCPtr, this);
  }

  public DateTime GetIssueDate() {
    return new DateTime(LicenseJNI.ProductInfoPtr_GetIssueDate(swigCPtr, this), true);
  }

  /**
   * The viewer and interactor counts come back as Java long.
   */
  public long GetInteractors() {
    return LicenseJNI.ProductInfoPtr_GetInteractors(swigCPtr, this);
  }

  public long GetViewers() {
    return LicenseJNI.ProductInfoPtr_GetViewers(swigCPtr, this);
  }

  public boolean IsTrial() {
    return LicenseJNI.ProductInfoPtr_IsTrial(swigCPtr, this);
  }

  public boolean IsASR() {
    return LicenseJNI.ProductInfoPtr_IsASR(swigCPtr, this);
  }

  /**
   * The list wrapper owns its native list, so each call yields an object that must be freed on its
   * own.
   */
  public LicenseInfoList GetFeatures() {
    return new LicenseInfoList(LicenseJNI.ProductInfoPtr_GetFeatures(swigCPtr, this), true);
  }

}
