/*
 * Wraps a native version record with two string fields, a major-minor version and a full version.
 * The two-string constructor creates and owns that record. Each getter and setter reads or writes
 * one native field through the stored pointer.
 */
package com.elverel.license.dll;

public class RegistrationProductVersion {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public RegistrationProductVersion(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(RegistrationProductVersion obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // The flag is cleared before the native delete, so a second delete, or finalize after an
      // explicit delete, frees nothing again.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_RegistrationProductVersion(swigCPtr);
      }
      // Once the pointer is zeroed, later getter and setter calls pass handle 0.
      swigCPtr = 0;
    }
  }

  public RegistrationProductVersion(String majorVersion, String fullVersion) {
    this(LicenseJNI.new_RegistrationProductVersion(majorVersion, fullVersion), true);
  }

  public void setMajorMinorVersion(String value) {
    LicenseJNI.RegistrationProductVersion_majorMinorVersion_set(swigCPtr, this, value);
  }

  public String getMajorMinorVersion() {
    return LicenseJNI.RegistrationProductVersion_majorMinorVersion_get(swigCPtr, this);
  }

  public void setFullVersion(String value) {
    LicenseJNI.RegistrationProductVersion_fullVersion_set(swigCPtr, this, value);
  }

  public String getFullVersion() {
    return LicenseJNI.RegistrationProductVersion_fullVersion_get(swigCPtr, this);
  }

}
