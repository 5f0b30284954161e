/*
 * Wraps a native date-time value for Java. The constructors build the native object from a raw
 * double, from component fields, from two ints, or from pointers to native time structures, and
 * the wrapper owns what they create. Getters, setters, parsing and formatting all forward to
 * LicenseJNI with the stored pointer, so the value and its status live only on the native side.
 */
package com.elverel.license.dll;

public class COleDateTime {
  private long swigCPtr;
  /**
   * True when delete must free the native object; GetCurrentTime and every public constructor
   * except the raw-pointer one set it.
   */
  protected boolean swigCMemOwn;

  public COleDateTime(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(COleDateTime obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      // Ownership is cleared before the free, so a later delete or finalize on the same wrapper
      // does nothing.
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_COleDateTime(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static COleDateTime GetCurrentTime() {
    // Static factory: the native current time comes back in a new owning wrapper, so each call
    // allocates one native object.
    return new COleDateTime(LicenseJNI.COleDateTime_GetCurrentTime(), true);
  }

  public COleDateTime() {
    this(LicenseJNI.new_COleDateTime__SWIG_0(), true);
  }

  /**
   * Each pointer-type overload passes only the raw pointer of its argument, so that argument
   * wrapper must stay reachable until the constructor returns.
   */
  public COleDateTime(SWIGTYPE_p_tagVARIANT varDate) {
    this(LicenseJNI.new_COleDateTime__SWIG_1(SWIGTYPE_p_tagVARIANT.getCPtr(varDate)), true);
  }

  public COleDateTime(double dtSrc) {
    this(LicenseJNI.new_COleDateTime__SWIG_2(dtSrc), true);
  }

  public COleDateTime(SWIGTYPE_p___time32_t timeSrc) {
    this(LicenseJNI.new_COleDateTime__SWIG_3(SWIGTYPE_p___time32_t.getCPtr(timeSrc)), true);
  }

  public COleDateTime(SWIGTYPE_p___time64_t timeSrc) {
    this(LicenseJNI.new_COleDateTime__SWIG_4(SWIGTYPE_p___time64_t.getCPtr(timeSrc)), true);
  }

  public COleDateTime(SWIGTYPE_p_SYSTEMTIME systimeSrc) {
    this(LicenseJNI.new_COleDateTime__SWIG_5(SWIGTYPE_p_SYSTEMTIME.getCPtr(systimeSrc)), true);
  }

  public COleDateTime(SWIGTYPE_p_FILETIME filetimeSrc) {
    this(LicenseJNI.new_COleDateTime__SWIG_6(SWIGTYPE_p_FILETIME.getCPtr(filetimeSrc)), true);
  }

  public COleDateTime(int nYear, int nMonth, int nDay, int nHour, int nMin, int nSec) {
    this(LicenseJNI.new_COleDateTime__SWIG_7(nYear, nMonth, nDay, nHour, nMin, nSec), true);
  }

  public COleDateTime(int wDosDate, int wDosTime) {
    this(LicenseJNI.new_COleDateTime__SWIG_8(wDosDate, wDosTime), true);
  }

  public COleDateTime(SWIGTYPE_p_DBTIMESTAMP dbts) {
    this(LicenseJNI.new_COleDateTime__SWIG_9(SWIGTYPE_p_DBTIMESTAMP.getCPtr(dbts)), true);
  }

  public boolean GetAsDBTIMESTAMP(SWIGTYPE_p_DBTIMESTAMP dbts) {
    return LicenseJNI.COleDateTime_GetAsDBTIMESTAMP(swigCPtr, this, SWIGTYPE_p_DBTIMESTAMP.getCPtr(dbts));
  }

  /**
   * Writes the native m_dt field directly; unlike SetDateTime, it takes no component arguments and
   * returns nothing.
   */
  public void setM_dt(double value) {
    LicenseJNI.COleDateTime_m_dt_set(swigCPtr, this, value);
  }

  public double getM_dt() {
    return LicenseJNI.COleDateTime_m_dt_get(swigCPtr, this);
  }

  /**
   * Accepts any int and writes the native field directly; the DateTimeStatus constants are the
   * values defined for it.
   */
  public void setM_status(int value) {
    LicenseJNI.COleDateTime_m_status_set(swigCPtr, this, value);
  }

  public int getM_status() {
    return LicenseJNI.COleDateTime_m_status_get(swigCPtr, this);
  }

  public void SetStatus(int status) {
    LicenseJNI.COleDateTime_SetStatus(swigCPtr, this, status);
  }

  public int GetStatus() {
    return LicenseJNI.COleDateTime_GetStatus(swigCPtr, this);
  }

  public boolean GetAsSystemTime(SWIGTYPE_p_SYSTEMTIME sysTime) {
    return LicenseJNI.COleDateTime_GetAsSystemTime(swigCPtr, this, SWIGTYPE_p_SYSTEMTIME.getCPtr(sysTime));
  }

  public boolean GetAsUDATE(SWIGTYPE_p_UDATE pud) {
    return LicenseJNI.COleDateTime_GetAsUDATE(swigCPtr, this, SWIGTYPE_p_UDATE.getCPtr(pud));
  }

  public int GetYear() {
    return LicenseJNI.COleDateTime_GetYear(swigCPtr, this);
  }

  public int GetMonth() {
    return LicenseJNI.COleDateTime_GetMonth(swigCPtr, this);
  }

  public int GetDay() {
    return LicenseJNI.COleDateTime_GetDay(swigCPtr, this);
  }

  public int GetHour() {
    return LicenseJNI.COleDateTime_GetHour(swigCPtr, this);
  }

  public int GetMinute() {
    return LicenseJNI.COleDateTime_GetMinute(swigCPtr, this);
  }

  public int GetSecond() {
    return LicenseJNI.COleDateTime_GetSecond(swigCPtr, this);
  }

  public int GetDayOfWeek() {
    return LicenseJNI.COleDateTime_GetDayOfWeek(swigCPtr, this);
  }

  public int GetDayOfYear() {
    return LicenseJNI.COleDateTime_GetDayOfYear(swigCPtr, this);
  }

  public int SetDateTime(int nYear, int nMonth, int nDay, int nHour, int nMin, int nSec) {
    // The int result comes straight from native code and is not interpreted here.
    return LicenseJNI.COleDateTime_SetDateTime(swigCPtr, this, nYear, nMonth, nDay, nHour, nMin, nSec);
  }

  public int SetDate(int nYear, int nMonth, int nDay) {
    return LicenseJNI.COleDateTime_SetDate(swigCPtr, this, nYear, nMonth, nDay);
  }

  public int SetTime(int nHour, int nMin, int nSec) {
    return LicenseJNI.COleDateTime_SetTime(swigCPtr, this, nHour, nMin, nSec);
  }

  public boolean ParseDateTime(String dateTimeString, long dwFlags, long lcid) {
    // The three overloads differ only in how many arguments reach native code; the shorter ones
    // call separate native entries rather than this one.
    return LicenseJNI.COleDateTime_ParseDateTime__SWIG_0(swigCPtr, this, dateTimeString, dwFlags, lcid);
  }

  public boolean ParseDateTime(String dateTimeString, long dwFlags) {
    return LicenseJNI.COleDateTime_ParseDateTime__SWIG_1(swigCPtr, this, dateTimeString, dwFlags);
  }

  public boolean ParseDateTime(String dateTimeString) {
    return LicenseJNI.COleDateTime_ParseDateTime__SWIG_2(swigCPtr, this, dateTimeString);
  }

  public SWIGTYPE_p_CString Format(long dwFlags, long lcid) {
    // Each Format overload passes the native result to a new SWIGTYPE_p_CString created with
    // ownership true, so every call allocates a native object owned by that wrapper.
    return new SWIGTYPE_p_CString(LicenseJNI.COleDateTime_Format__SWIG_0(swigCPtr, this, dwFlags, lcid), true);
  }

  public SWIGTYPE_p_CString Format(long dwFlags) {
    return new SWIGTYPE_p_CString(LicenseJNI.COleDateTime_Format__SWIG_1(swigCPtr, this, dwFlags), true);
  }

  public SWIGTYPE_p_CString Format() {
    return new SWIGTYPE_p_CString(LicenseJNI.COleDateTime_Format__SWIG_2(swigCPtr, this), true);
  }

  public SWIGTYPE_p_CString Format(String pFormat) {
    return new SWIGTYPE_p_CString(LicenseJNI.COleDateTime_Format__SWIG_3(swigCPtr, this, pFormat), true);
  }

  /**
   * Each constant is fetched from native code once, when this nested class initializes, so the
   * numbers are whatever the native library reports at that time.
   */
  public final static class DateTimeStatus {
    public final static int error = LicenseJNI.COleDateTime_error_get();
    public final static int valid = LicenseJNI.COleDateTime_valid_get();
    public final static int invalid = LicenseJNI.COleDateTime_invalid_get();
    public final static int cplusplus_null = LicenseJNI.COleDateTime_cplusplus_null_get();
  }

}
