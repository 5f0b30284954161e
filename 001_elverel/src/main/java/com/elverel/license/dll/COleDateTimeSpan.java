/*
 * Wraps a native time-span value. The constructors create and own the native object from nothing,
 * from a raw double, or from day, hour, minute and second counts. Every accessor forwards to
 * LicenseJNI with the stored pointer. Totals come back as doubles and components as ints, all
 * computed in native code.
 */
package com.elverel.license.dll;

public class COleDateTimeSpan {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public COleDateTimeSpan(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(COleDateTimeSpan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    // Clearing ownership before the free means repeated delete calls and the finalizer cannot free
    // the span twice.
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_COleDateTimeSpan(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public COleDateTimeSpan() {
    this(LicenseJNI.new_COleDateTimeSpan__SWIG_0(), true);
  }

  public COleDateTimeSpan(double dblSpanSrc) {
    this(LicenseJNI.new_COleDateTimeSpan__SWIG_1(dblSpanSrc), true);
  }

  public COleDateTimeSpan(int lDays, int nHours, int nMins, int nSecs) {
    this(LicenseJNI.new_COleDateTimeSpan__SWIG_2(lDays, nHours, nMins, nSecs), true);
  }

  /**
   * Writes the native m_span field directly, bypassing SetDateTimeSpan, and this wrapper does no
   * range checking on the value.
   */
  public void setM_span(double value) {
    LicenseJNI.COleDateTimeSpan_m_span_set(swigCPtr, this, value);
  }

  public double getM_span() {
    return LicenseJNI.COleDateTimeSpan_m_span_get(swigCPtr, this);
  }

  public void setM_status(int value) {
    LicenseJNI.COleDateTimeSpan_m_status_set(swigCPtr, this, value);
  }

  public int getM_status() {
    return LicenseJNI.COleDateTimeSpan_m_status_get(swigCPtr, this);
  }

  public void SetStatus(int status) {
    LicenseJNI.COleDateTimeSpan_SetStatus(swigCPtr, this, status);
  }

  public int GetStatus() {
    return LicenseJNI.COleDateTimeSpan_GetStatus(swigCPtr, this);
  }

  public double GetTotalDays() {
    // The GetTotal results are doubles from native code, while the component getters further down
    // return ints.
    return LicenseJNI.COleDateTimeSpan_GetTotalDays(swigCPtr, this);
  }

  public double GetTotalHours() {
    return LicenseJNI.COleDateTimeSpan_GetTotalHours(swigCPtr, this);
  }

  public double GetTotalMinutes() {
    return LicenseJNI.COleDateTimeSpan_GetTotalMinutes(swigCPtr, this);
  }

  public double GetTotalSeconds() {
    return LicenseJNI.COleDateTimeSpan_GetTotalSeconds(swigCPtr, this);
  }

  public int GetDays() {
    return LicenseJNI.COleDateTimeSpan_GetDays(swigCPtr, this);
  }

  public int GetHours() {
    return LicenseJNI.COleDateTimeSpan_GetHours(swigCPtr, this);
  }

  public int GetMinutes() {
    return LicenseJNI.COleDateTimeSpan_GetMinutes(swigCPtr, this);
  }

  public int GetSeconds() {
    return LicenseJNI.COleDateTimeSpan_GetSeconds(swigCPtr, this);
  }

  public void SetDateTimeSpan(int lDays, int nHours, int nMins, int nSecs) {
    LicenseJNI.COleDateTimeSpan_SetDateTimeSpan(swigCPtr, this, lDays, nHours, nMins, nSecs);
  }

  public SWIGTYPE_p_CString Format(String pFormat) {
    // Both Format overloads pass the native result to a new SWIGTYPE_p_CString created with
    // ownership true, so each call allocates a native object.
    return new SWIGTYPE_p_CString(LicenseJNI.COleDateTimeSpan_Format__SWIG_0(swigCPtr, this, pFormat), true);
  }

  public SWIGTYPE_p_CString Format(long nID) {
    return new SWIGTYPE_p_CString(LicenseJNI.COleDateTimeSpan_Format__SWIG_1(swigCPtr, this, nID), true);
  }

  public void CheckRange() {
    LicenseJNI.COleDateTimeSpan_CheckRange(swigCPtr, this);
  }

  public static double getOLE_DATETIME_HALFSECOND() {
    // Read from native code on every call rather than cached in a Java field, unlike the
    // DateTimeSpanStatus constants below.
    return LicenseJNI.COleDateTimeSpan_OLE_DATETIME_HALFSECOND_get();
  }

  /**
   * These constants are read from native code once, when the nested class initializes.
   */
  public final static class DateTimeSpanStatus {
    public final static int valid = LicenseJNI.COleDateTimeSpan_valid_get();
    public final static int invalid = LicenseJNI.COleDateTimeSpan_invalid_get();
    public final static int cplusplus_null = LicenseJNI.COleDateTimeSpan_cplusplus_null_get();
  }

}
