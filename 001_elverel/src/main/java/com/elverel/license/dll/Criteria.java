/*
 * Wraps a native record of product, OEM name, version, build date and build ID that describes a
 * licensed client, and is passed by pointer into CachingVerifier and CriteriaList. Four
 * constructors build it from fields with either a DateTime or a string build date, as a copy, or
 * empty. Every getter reads from the native object, and IsTest and IsProduct are answered by the
 * native side.
 */
package com.elverel.license.dll;

public class Criteria {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public Criteria(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(Criteria obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if(swigCPtr != 0)
    {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_Criteria(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public Criteria(String _product, String _oemName, String _version, DateTime _buildDate, String _buildID) {
    this(LicenseJNI.new_Criteria__SWIG_0(_product, _oemName, _version, DateTime.getCPtr(_buildDate), _buildDate, _buildID), true);
  }

  /**
   * Takes the same fields as the DateTime constructor, but the build date is a string that the
   * native side interprets.
   */
  public Criteria(String _product, String _oemName, String _version, String _buildDate, String _buildID) {
    this(LicenseJNI.new_Criteria__SWIG_1(_product, _oemName, _version, _buildDate, _buildID), true);
  }

  /**
   * Copies through the native side into a new owned object; a null c is passed as pointer 0.
   */
  public Criteria(Criteria c) {
    this(LicenseJNI.new_Criteria__SWIG_2(Criteria.getCPtr(c), c), true);
  }

  public Criteria() {
    this(LicenseJNI.new_Criteria__SWIG_3(), true);
  }

  public String GetProduct() {
    return LicenseJNI.Criteria_GetProduct(swigCPtr, this);
  }

  public String GetOemName() {
    return LicenseJNI.Criteria_GetOemName(swigCPtr, this);
  }

  public String GetVersion() {
    return LicenseJNI.Criteria_GetVersion(swigCPtr, this);
  }

  /**
   * Returns a new owned DateTime, so each call allocates one that must be deleted or finalized.
   */
  public DateTime GetBuildDate() {
    return new DateTime(LicenseJNI.Criteria_GetBuildDate(swigCPtr, this), true);
  }

  public String GetBuildID() {
    return LicenseJNI.Criteria_GetBuildID(swigCPtr, this);
  }

  public boolean IsTest() {
    return LicenseJNI.Criteria_IsTest(swigCPtr, this);
  }

  public boolean IsProduct(String prodToCheck) {
    return LicenseJNI.Criteria_IsProduct(swigCPtr, this, prodToCheck);
  }

}
