/*
 * Wraps a native record of a license check holding an int state code, the active license,
 * remaining expiry days and a registration flag. Each field is read and written through
 * LicenseJNI, so a setter changes native memory directly and the next getter reads it back from
 * there. The record is freed only when this wrapper owns it.
 */
package com.elverel.license.dll;

public class LicenseStateInfo {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public LicenseStateInfo(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(LicenseStateInfo obj) {
    return obj == null ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  /**
   * Clears ownership before the native delete so a later finalize() cannot free the record a
   * second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0 && swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_LicenseStateInfo(swigCPtr);
    }
    swigCPtr = 0;
  }

  public void setM_state(int value) {
    LicenseJNI.LicenseStateInfo_m_state_set(swigCPtr, this, value);
  }

  public int getM_state() {
    return LicenseJNI.LicenseStateInfo_m_state_get(swigCPtr, this);
  }

  /**
   * Stores the native pointer of value into the record; a null value stores 0.
   */
  public void setM_activeLicense(LicenseInfoPtr value) {
    LicenseJNI.LicenseStateInfo_m_activeLicense_set(swigCPtr, this, LicenseInfoPtr.getCPtr(value), value);
  }

  /**
   * Returns a borrowed wrapper, usable only while this record lives, or null when the stored
   * pointer is zero.
   */
  public LicenseInfoPtr getM_activeLicense() {
    long cPtr = LicenseJNI.LicenseStateInfo_m_activeLicense_get(swigCPtr, this);
    return (cPtr == 0) ? null : new LicenseInfoPtr(cPtr, false);
  }

  public void setM_expireDays(int value) {
    LicenseJNI.LicenseStateInfo_m_expireDays_set(swigCPtr, this, value);
  }

  public int getM_expireDays() {
    return LicenseJNI.LicenseStateInfo_m_expireDays_get(swigCPtr, this);
  }

  public void setM_bNeedsRegistration(boolean value) {
    LicenseJNI.LicenseStateInfo_m_bNeedsRegistration_set(swigCPtr, this, value);
  }

  public boolean getM_bNeedsRegistration() {
    return LicenseJNI.LicenseStateInfo_m_bNeedsRegistration_get(swigCPtr, this);
  }

  /**
   * Unlike getM_activeLicense, returns an owning wrapper and has no zero check, so it never
   * returns null.
   */
  public LicenseInfoPtr getActiveLicense() {
    return new LicenseInfoPtr(LicenseJNI.LicenseStateInfo_getActiveLicense(swigCPtr, this), true);
  }

  public LicenseStateInfo() {
    this(LicenseJNI.new_LicenseStateInfo(), true);
  }

}
