/*
 * Wraps a native handle that points to an EntitlementInfo. It repeats EntitlementInfo's queries
 * directly on the handle, so callers do not have to dereference first. __deref__ gives a
 * non-owning view of the object the handle points to. EntitlementList.get also returns non-owning
 * handles of this type.
 */
package com.elverel.license.dll;

import java.util.List;

public class EntitlementInfoPtr {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public EntitlementInfoPtr(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(EntitlementInfoPtr obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_EntitlementInfoPtr(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public EntitlementInfo __deref__() {
    // The native call returns the address of the object the handle points to.
    long cPtr = LicenseJNI.EntitlementInfoPtr___deref__(swigCPtr, this);
    // A zero address becomes null instead of a wrapper around 0. The view is built with ownership
    // false, so it neither frees the entitlement nor keeps it alive; use it only while this handle
    // is live.
    return (cPtr == 0) ? null : new EntitlementInfo(cPtr, false);
  }

  public EntitlementInfoPtr() {
    // Creates an owning handle. What it points to is decided by native code.
    this(LicenseJNI.new_EntitlementInfoPtr(), true);
  }

  public String GetName() {
    // Each query forwards this handle's own address, not the address of the dereferenced
    // entitlement.
    return LicenseJNI.EntitlementInfoPtr_GetName(swigCPtr, this);
  }

  public String GetEntitlementID() {
    return LicenseJNI.EntitlementInfoPtr_GetEntitlementID(swigCPtr, this);
  }

  public DateTime GetMaintenanceDate() {
    return new DateTime(LicenseJNI.EntitlementInfoPtr_GetMaintenanceDate(swigCPtr, this), true);
  }

  public String GetMaintenanceDateStr() {
    return LicenseJNI.EntitlementInfoPtr_GetMaintenanceDateStr(swigCPtr, this);
  }

  public String GetExpirationDate() {
    return LicenseJNI.EntitlementInfoPtr_GetExpirationDate(swigCPtr, this);
  }

  public String GetLocExpirationDate(long loc) {
    return LicenseJNI.EntitlementInfoPtr_GetLocExpirationDate(swigCPtr, this, loc);
  }

  public String GetLocMaintenanceDate(long loc) {
    return LicenseJNI.EntitlementInfoPtr_GetLocMaintenanceDate(swigCPtr, this, loc);
  }

  public String GetProductKey() {
    return LicenseJNI.EntitlementInfoPtr_GetProductKey(swigCPtr, this);
  }

  public String GetLatestKey() {
    return LicenseJNI.EntitlementInfoPtr_GetLatestKey(swigCPtr, this);
  }

  public List GetAllKeys() {
    return LicenseJNI.EntitlementInfoPtr_GetAllKeys(swigCPtr, this);
  }

  public ProductInfoList GetFulfillments() {
    return new ProductInfoList(LicenseJNI.EntitlementInfoPtr_GetFulfillments(swigCPtr, this), true);
  }

  public ProductInfoPtr GetLatestFulfillment() {
    // Returns an owning wrapper, unlike __deref__, so the caller releases it through delete or
    // finalize.
    return new ProductInfoPtr(LicenseJNI.EntitlementInfoPtr_GetLatestFulfillment(swigCPtr, this), true);
  }

  public boolean IsTrial() {
    return LicenseJNI.EntitlementInfoPtr_IsTrial(swigCPtr, this);
  }

  public boolean IsASR() {
    return LicenseJNI.EntitlementInfoPtr_IsASR(swigCPtr, this);
  }

}
