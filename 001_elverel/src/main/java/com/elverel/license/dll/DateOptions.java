/*
 * Wraps a long handle to a date-options object reached through LicenseJNI: constructors obtain the
 * handle, the start-of-week and fiscal-year accessors pass it back on each call, and delete or
 * finalize releases it once when this object owns it.
 */
package com.elverel.license.dll;

public class DateOptions {
  /**
   * Zero means no object; getCPtr gives 0 for a null DateOptions, so DateTime methods can accept
   * null options.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public DateOptions(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DateOptions obj) { return (obj == null) ? 0 : obj.swigCPtr; }

  protected void finalize() {
    delete();
  }

  /**
   * Ownership is cleared before the release, so a later finalize or repeated delete releases
   * nothing a second time.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_DateOptions(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DateOptions() {
    this(LicenseJNI.new_DateOptions__SWIG_0(), true);
  }

  public DateOptions(int firstDayOfWeek) {
    this(LicenseJNI.new_DateOptions__SWIG_1(firstDayOfWeek), true);
  }

  public DateOptions(int firstDayOfWeek, int fiscalYearStart) {
    this(LicenseJNI.new_DateOptions__SWIG_3(firstDayOfWeek, fiscalYearStart), true);
  }

  public void setStartOfWeek(int value) {
    LicenseJNI.DateOptions_startOfWeek_set(swigCPtr, this, value);
  }

  public int getStartOfWeek() {
    return LicenseJNI.DateOptions_startOfWeek_get(swigCPtr, this);
  }

  public void setFiscalYearStart(int value) {
    LicenseJNI.DateOptions_fiscalYearStart_set(swigCPtr, this, value);
  }

  public int getFiscalYearStart() {
    return LicenseJNI.DateOptions_fiscalYearStart_get(swigCPtr, this);
  }

}
