/*
 * Each instance holds a long handle plus an ownership flag, and every instance method passes that
 * handle together with this to a matching LicenseJNI call. Factories, conversions and constructors
 * wrap the handle they get back as owned, so the new DateTime releases it in delete or finalize.
 * The epoch getters instead wrap shared handles as non-owning and turn a zero handle into null.
 * DateOptions, locale, time and uint64 arguments are reduced to their handles through their own
 * getCPtr methods, each giving 0 for null.
 */
package com.elverel.license.dll;

/**
 * Wrapper over the DateTime type of the native license library.
 * There is an IsValid() method defined that can be used to check type validity.
 */
public class DateTime {
  /**
   * Zero after delete; getCPtr reads it, and returns 0 rather than throwing when given a null
   * DateTime.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Adopts an existing handle: true makes this object release it in delete, as every factory below
   * passes; false leaves release to another owner, as the epoch getters pass.
   */
  public DateTime(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DateTime obj) { return (obj == null) ? 0 : obj.swigCPtr; }

  /**
   * Delegates to delete, so an owned handle never deleted explicitly is released when the
   * collector finalizes this object; after an explicit delete the handle is 0 and this does
   * nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so two threads cannot both see ownership set. Clearing the flag before the
   * release means the release runs at most once, and zeroing the handle in both branches makes a
   * non-owning wrapper simply forget its handle.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_DateTime(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static double getS_accuracy() {
    return LicenseJNI.DateTime_s_accuracy_get();
  }

  /**
   * These uint64 getters, unlike the DateTime epoch getters below, build the wrapper with
   * ownership true and without checking for a zero handle.
   */
  public static SWIGTYPE_p_uint64_t getS_scaling() {
    long cPtr = LicenseJNI.DateTime_s_scaling_get();
    return new SWIGTYPE_p_uint64_t(cPtr, true);
  }

  public static SWIGTYPE_p_uint64_t getS_OLEEpoch() {
    long cPtr = LicenseJNI.DateTime_s_OLEEpoch_get();
    return new SWIGTYPE_p_uint64_t(cPtr, true);
  }

  public static SWIGTYPE_p_uint64_t getS_baseDateEpoch() {
    long cPtr = LicenseJNI.DateTime_s_baseDateEpoch_get();
    return new SWIGTYPE_p_uint64_t(cPtr, true);
  }

  /**
   * The result does not own its handle, so calling delete on it only zeroes this wrapper's copy
   * and releases nothing; a zero handle from LicenseJNI yields null.
   */
  public static DateTime getOLEEpoch() {
    long cPtr = LicenseJNI.DateTime_OLEEpoch_get();
    return (cPtr == 0) ? null : new DateTime(cPtr, false);
  }

  public static DateTime getBaseDateEpoch() {
    long cPtr = LicenseJNI.DateTime_BaseDateEpoch_get();
    return (cPtr == 0) ? null : new DateTime(cPtr, false);
  }

  public static DateTime getUnixEpoch() {
    long cPtr = LicenseJNI.DateTime_UnixEpoch_get();
    return (cPtr == 0) ? null : new DateTime(cPtr, false);
  }

  public static SWIGTYPE_p_uint64_t getMinGregorianDate() {
    long cPtr = LicenseJNI.DateTime_minGregorianDate_get();
    return new SWIGTYPE_p_uint64_t(cPtr, true);
  }

  public static SWIGTYPE_p_uint64_t getMaxGregorianDate() {
    long cPtr = LicenseJNI.DateTime_maxGregorianDate_get();
    return new SWIGTYPE_p_uint64_t(cPtr, true);
  }

  /**
   * The new DateTime owns its handle. There is no zero check here, so a zero handle gives a
   * DateTime whose getCPtr is 0, not null.
   */
  public static DateTime GetLocalTime() {
    return new DateTime(LicenseJNI.DateTime_GetLocalTime(), true);
  }

  public static DateTime GetUniversalTime() {
    return new DateTime(LicenseJNI.DateTime_GetUniversalTime(), true);
  }

  public static int LastDay(int year, int month) {
    return LicenseJNI.DateTime_LastDay(year, month);
  }

  /**
   * options may be null, in which case 0 is sent as its handle; passing the options object
   * alongside its handle keeps it reachable for the length of the call.
   */
  public static int FirstWeek(int year, int month, int firstDayOfWeek, DateOptions options) {
    return LicenseJNI.DateTime_FirstWeek(year, month, firstDayOfWeek, DateOptions.getCPtr(options), options);
  }

  public static int LastWeek(int year, int month, int firstDayOfWeek, DateOptions options) {
    return LicenseJNI.DateTime_LastWeek(year, month, firstDayOfWeek, DateOptions.getCPtr(options), options);
  }

  /**
   * The static overloads take the target as an argument and pass its handle, or 0 for null, next
   * to the two strings; the boolean comes straight from LicenseJNI.
   */
  public static boolean ParseDateTime(String dateTimeStr, String tsqlFormat, SWIGTYPE_p_uint64_t epochRep) {
    return LicenseJNI.DateTime_ParseDateTime__SWIG_0(dateTimeStr, tsqlFormat, SWIGTYPE_p_uint64_t.getCPtr(epochRep));
  }

  public static boolean ParseDateTime(String dateTimeStr, String tsqlFormat, DateTime dateTime) {
    return LicenseJNI.DateTime_ParseDateTime__SWIG_1(dateTimeStr, tsqlFormat, getCPtr(dateTime), dateTime);
  }

  public static boolean ParseDateTime(String dateTimeStr, String tsqlFormat, DateTime dateTime, SWIGTYPE_p_TLocale locale) {
    return LicenseJNI.DateTime_ParseDateTime__SWIG_2(dateTimeStr, tsqlFormat, getCPtr(dateTime), dateTime, SWIGTYPE_p_TLocale.getCPtr(locale));
  }

  /**
   * locale and endPos are passed only as handles, so a null for either is sent as 0.
   */
  public static boolean ParseDateTime(String dateTimeStr, String tsqlFormat, DateTime dateTime, SWIGTYPE_p_TLocale locale, SWIGTYPE_p_p_TChar endPos) {
    return LicenseJNI.DateTime_ParseDateTime__SWIG_3(dateTimeStr, tsqlFormat, getCPtr(dateTime), dateTime, SWIGTYPE_p_TLocale.getCPtr(locale), SWIGTYPE_p_p_TChar.getCPtr(endPos));
  }

  /**
   * The four overloads differ only in which of representation and isSourceAlwaysUTC they pass, and
   * each calls its own LicenseJNI entry; every one returns a new owned DateTime.
   */
  public static DateTime FromUnixTime(SWIGTYPE_p_time_t sourceTime, boolean isSourceAlwaysUTC) {
    return new DateTime(LicenseJNI.DateTime_FromUnixTime__SWIG_0(SWIGTYPE_p_time_t.getCPtr(sourceTime), isSourceAlwaysUTC), true);
  }

  public static DateTime FromUnixTime(SWIGTYPE_p_time_t sourceTime) {
    return new DateTime(LicenseJNI.DateTime_FromUnixTime__SWIG_1(SWIGTYPE_p_time_t.getCPtr(sourceTime)), true);
  }

  public static DateTime FromUnixTime(SWIGTYPE_p_time_t sourceTime, SWIGTYPE_p_uint64_t representation, boolean isSourceAlwaysUTC) {
    return new DateTime(LicenseJNI.DateTime_FromUnixTime__SWIG_2(SWIGTYPE_p_time_t.getCPtr(sourceTime), SWIGTYPE_p_uint64_t.getCPtr(representation), isSourceAlwaysUTC), true);
  }

  public static DateTime FromUnixTime(SWIGTYPE_p_time_t sourceTime, SWIGTYPE_p_uint64_t representation) {
    return new DateTime(LicenseJNI.DateTime_FromUnixTime__SWIG_3(SWIGTYPE_p_time_t.getCPtr(sourceTime), SWIGTYPE_p_uint64_t.getCPtr(representation)), true);
  }

  public static DateTime FromOleDate(double oleDate) {
    return new DateTime(LicenseJNI.DateTime_FromOleDate(oleDate), true);
  }

  public static DateTime FromQDateTime(SWIGTYPE_p_QDateTime qdt) {
    return new DateTime(LicenseJNI.DateTime_FromQDateTime(SWIGTYPE_p_QDateTime.getCPtr(qdt)), true);
  }

  public static DateTime FromValue(SWIGTYPE_p_uint64_t representation) {
    return new DateTime(LicenseJNI.DateTime_FromValue(SWIGTYPE_p_uint64_t.getCPtr(representation)), true);
  }

  /**
   * The returned uint64 wrapper is the type that FromValue and OleDateFromFixedPrecision accept,
   * so a value can be round-tripped through them.
   */
  public static SWIGTYPE_p_uint64_t OleDateToFixedPrecision(double oleDate) {
    return new SWIGTYPE_p_uint64_t(LicenseJNI.DateTime_OleDateToFixedPrecision(oleDate), true);
  }

  /**
   * The one-argument overload calls a separate LicenseJNI entry instead of supplying a
   * convertToUTC value from this class.
   */
  public static double OleDateFromFixedPrecision(SWIGTYPE_p_uint64_t representation, boolean convertToUTC) {
    return LicenseJNI.DateTime_OleDateFromFixedPrecision__SWIG_0(SWIGTYPE_p_uint64_t.getCPtr(representation), convertToUTC);
  }

  public static double OleDateFromFixedPrecision(SWIGTYPE_p_uint64_t representation) {
    return LicenseJNI.DateTime_OleDateFromFixedPrecision__SWIG_1(SWIGTYPE_p_uint64_t.getCPtr(representation));
  }

  public static SWIGTYPE_p_uint64_t TotalMillisecondsFromMinDateTimeUTC() {
    return new SWIGTYPE_p_uint64_t(LicenseJNI.DateTime_TotalMillisecondsFromMinDateTimeUTC(), true);
  }

  public static boolean IsFractionTruncated(double fraction) {
    return LicenseJNI.DateTime_IsFractionTruncated(fraction);
  }

  /**
   * Every constructor hands the new handle to the adopting constructor with ownership true. The
   * shorter field overloads each call their own LicenseJNI entry rather than delegating to the
   * seven-argument form, so no default is filled in on this side.
   */
  public DateTime() {
    this(LicenseJNI.new_DateTime__SWIG_0(), true);
  }

  public DateTime(int year, int month, int day, int hour, int minute, int second, double fraction) {
    this(LicenseJNI.new_DateTime__SWIG_1(year, month, day, hour, minute, second, fraction), true);
  }

  public DateTime(int year, int month, int day, int hour, int minute, int second) {
    this(LicenseJNI.new_DateTime__SWIG_2(year, month, day, hour, minute, second), true);
  }

  public DateTime(int year, int month, int day, int hour, int minute) {
    this(LicenseJNI.new_DateTime__SWIG_3(year, month, day, hour, minute), true);
  }

  public DateTime(int year, int month, int day, int hour) {
    this(LicenseJNI.new_DateTime__SWIG_4(year, month, day, hour), true);
  }

  public DateTime(int year, int month, int day) {
    this(LicenseJNI.new_DateTime__SWIG_5(year, month, day), true);
  }

  /**
   * String constructors pass the text straight through; no format or flags are checked in this
   * class.
   */
  public DateTime(String dateTimeStr, String tsqlFormat) {
    this(LicenseJNI.new_DateTime__SWIG_6(dateTimeStr, tsqlFormat), true);
  }

  public DateTime(String dateTimeStr, String tsqlFormat, SWIGTYPE_p_TLocale locale) {
    this(LicenseJNI.new_DateTime__SWIG_7(dateTimeStr, tsqlFormat, SWIGTYPE_p_TLocale.getCPtr(locale)), true);
  }

  public DateTime(String dateTimePieceStr) {
    this(LicenseJNI.new_DateTime__SWIG_8(dateTimePieceStr), true);
  }

  public DateTime(String dateTimePieceStr, int sectionFlags) {
    this(LicenseJNI.new_DateTime__SWIG_9(dateTimePieceStr, sectionFlags), true);
  }

  public DateTime(String dateTimePieceStr, int sectionFlags, SWIGTYPE_p_TLocale locale) {
    this(LicenseJNI.new_DateTime__SWIG_10(dateTimePieceStr, sectionFlags, SWIGTYPE_p_TLocale.getCPtr(locale)), true);
  }

  /**
   * Only the two handles and both objects are passed; neither wrapper's swigCPtr nor ownership
   * flag is changed here, so each keeps releasing the same handle it held before.
   */
  public void swap(DateTime that) {
    LicenseJNI.DateTime_swap(swigCPtr, this, DateTime.getCPtr(that), that);
  }

  /**
   * The instance overloads act on this object's own handle, unlike the static ParseDateTime
   * overloads, which take the target DateTime as a parameter.
   */
  public boolean ParseDateTime(String dateTimePieceStr, String tsqlFormat) {
    return LicenseJNI.DateTime_ParseDateTime__SWIG_4(swigCPtr, this, dateTimePieceStr, tsqlFormat);
  }

  public boolean ParseDateTime(String dateTimePieceStr, String tsqlFormat, SWIGTYPE_p_TLocale locale) {
    return LicenseJNI.DateTime_ParseDateTime__SWIG_5(swigCPtr, this, dateTimePieceStr, tsqlFormat, SWIGTYPE_p_TLocale.getCPtr(locale));
  }

  /**
   * Validate returns nothing while IsValid returns a boolean; both pass only this object's handle
   * and this.
   */
  public void Validate() {
    LicenseJNI.DateTime_Validate(swigCPtr, this);
  }

  public boolean IsValid() {
    return LicenseJNI.DateTime_IsValid(swigCPtr, this);
  }

  /**
   * The SetDateTime overloads drop trailing fields one at a time down to year alone, each through
   * its own LicenseJNI entry, and return its boolean unchanged.
   */
  public boolean SetDateTime(int year, int month, int day, int hour, int minute, int second, double fraction) {
    return LicenseJNI.DateTime_SetDateTime__SWIG_0(swigCPtr, this, year, month, day, hour, minute, second, fraction);
  }

  public boolean SetDateTime(int year, int month, int day, int hour, int minute, int second) {
    return LicenseJNI.DateTime_SetDateTime__SWIG_1(swigCPtr, this, year, month, day, hour, minute, second);
  }

  public boolean SetDateTime(int year, int month, int day, int hour, int minute) {
    return LicenseJNI.DateTime_SetDateTime__SWIG_2(swigCPtr, this, year, month, day, hour, minute);
  }

  public boolean SetDateTime(int year, int month, int day, int hour) {
    return LicenseJNI.DateTime_SetDateTime__SWIG_3(swigCPtr, this, year, month, day, hour);
  }

  public boolean SetDateTime(int year, int month, int day) {
    return LicenseJNI.DateTime_SetDateTime__SWIG_4(swigCPtr, this, year, month, day);
  }

  public boolean SetDateTime(int year, int month) {
    return LicenseJNI.DateTime_SetDateTime__SWIG_5(swigCPtr, this, year, month);
  }

  public boolean SetDateTime(int year) {
    return LicenseJNI.DateTime_SetDateTime__SWIG_6(swigCPtr, this, year);
  }

  /**
   * Unlike SetDateTime, SetTime is void, so no success flag reaches the caller.
   */
  public void SetTime(int hour, int minute, int second, double fraction) {
    LicenseJNI.DateTime_SetTime__SWIG_0(swigCPtr, this, hour, minute, second, fraction);
  }

  public void SetTime(int hour, int minute, int second) {
    LicenseJNI.DateTime_SetTime__SWIG_1(swigCPtr, this, hour, minute, second);
  }

  /**
   * Mirrors the four FromUnixTime overloads but acts on this existing object and returns a boolean
   * instead of a new DateTime; a null sourceTime or representation is sent as 0.
   */
  public boolean SetUnixTime(SWIGTYPE_p_time_t sourceTime, boolean isSourceAlwaysUTC) {
    return LicenseJNI.DateTime_SetUnixTime__SWIG_0(swigCPtr, this, SWIGTYPE_p_time_t.getCPtr(sourceTime), isSourceAlwaysUTC);
  }

  public boolean SetUnixTime(SWIGTYPE_p_time_t sourceTime) {
    return LicenseJNI.DateTime_SetUnixTime__SWIG_1(swigCPtr, this, SWIGTYPE_p_time_t.getCPtr(sourceTime));
  }

  public boolean SetUnixTime(SWIGTYPE_p_time_t sourceTime, SWIGTYPE_p_uint64_t representation, boolean isSourceAlwaysUTC) {
    return LicenseJNI.DateTime_SetUnixTime__SWIG_2(swigCPtr, this, SWIGTYPE_p_time_t.getCPtr(sourceTime), SWIGTYPE_p_uint64_t.getCPtr(representation), isSourceAlwaysUTC);
  }

  public boolean SetUnixTime(SWIGTYPE_p_time_t sourceTime, SWIGTYPE_p_uint64_t representation) {
    return LicenseJNI.DateTime_SetUnixTime__SWIG_3(swigCPtr, this, SWIGTYPE_p_time_t.getCPtr(sourceTime), SWIGTYPE_p_uint64_t.getCPtr(representation));
  }

  /**
   * Each field getter makes one LicenseJNI call, so reading year, month and day costs three calls,
   * each against the handle as it stands at that moment.
   */
  public int GetYear() {
    return LicenseJNI.DateTime_GetYear(swigCPtr, this);
  }

  public int GetQuarter() {
    return LicenseJNI.DateTime_GetQuarter(swigCPtr, this);
  }

  public int GetMonth() {
    return LicenseJNI.DateTime_GetMonth(swigCPtr, this);
  }

  public int GetDay() {
    return LicenseJNI.DateTime_GetDay(swigCPtr, this);
  }

  public int GetHour() {
    return LicenseJNI.DateTime_GetHour(swigCPtr, this);
  }

  public int GetMinute() {
    return LicenseJNI.DateTime_GetMinute(swigCPtr, this);
  }

  public int GetSecond() {
    return LicenseJNI.DateTime_GetSecond(swigCPtr, this);
  }

  public double GetFraction() {
    return LicenseJNI.DateTime_GetFraction(swigCPtr, this);
  }

  public int GetDayOfYear() {
    return LicenseJNI.DateTime_GetDayOfYear(swigCPtr, this);
  }

  public int GetDayOfWeek() {
    return LicenseJNI.DateTime_GetDayOfWeek(swigCPtr, this);
  }
  
  /**
   * The no-argument form calls a different entry from GetWeek(int) instead of passing a
   * firstDayOfWeek chosen here.
   */
  public int GetWeek() {
    return LicenseJNI.DateTime_GetWeek__SWIG_0(swigCPtr, this);
  }

  public int GetWeek(int firstDayOfWeek) {
    return LicenseJNI.DateTime_GetWeek__SWIG_1(swigCPtr, this, firstDayOfWeek);
  }

  public int GetDaysSinceOLEEpoch() {
    return LicenseJNI.DateTime_GetDaysSinceOLEEpoch(swigCPtr, this);
  }

  public int GetDaysSinceBaseDateEpoch() {
    return LicenseJNI.DateTime_GetDaysSinceBaseDateEpoch(swigCPtr, this);
  }

  public boolean HasDate() {
    return LicenseJNI.DateTime_HasDate(swigCPtr, this);
  }

  public boolean HasTime() {
    return LicenseJNI.DateTime_HasTime(swigCPtr, this);
  }

  /**
   * Returns a new owned DateTime with its own handle; deleting it leaves this object untouched,
   * and it must be released separately by delete or finalize.
   */
  public DateTime GetDate() {
    return new DateTime(LicenseJNI.DateTime_GetDate(swigCPtr, this), true);
  }

  public double ToOleDate() {
    return LicenseJNI.DateTime_ToOleDate(swigCPtr, this);
  }

  /**
   * Passes the handle of unixTime, or 0 when it is null, and returns LicenseJNI's boolean.
   */
  public boolean GetAsUnixTime(SWIGTYPE_p_time_t unixTime) {
    return LicenseJNI.DateTime_GetAsUnixTime(swigCPtr, this, SWIGTYPE_p_time_t.getCPtr(unixTime));
  }

  /**
   * Each call builds a new owned uint64 wrapper around the handle LicenseJNI returns.
   */
  public SWIGTYPE_p_uint64_t GetRepresentation() {
    return new SWIGTYPE_p_uint64_t(LicenseJNI.DateTime_GetRepresentation(swigCPtr, this), true);
  }

  public int GetMilliseconds() {
    return LicenseJNI.DateTime_GetMilliseconds(swigCPtr, this);
  }

  /**
   * The Format overloads take either a format string or int flags, each with an optional locale;
   * the no-argument form calls its own entry.
   */
  public String Format(String tsqlFormat) {
    return LicenseJNI.DateTime_Format__SWIG_0(swigCPtr, this, tsqlFormat);
  }

  public String Format(String tsqlFormat, SWIGTYPE_p_TLocale locale) {
    return LicenseJNI.DateTime_Format__SWIG_1(swigCPtr, this, tsqlFormat, SWIGTYPE_p_TLocale.getCPtr(locale));
  }

  public String Format(int flags) {
    return LicenseJNI.DateTime_Format__SWIG_2(swigCPtr, this, flags);
  }

  public String Format(int flags, SWIGTYPE_p_TLocale locale) {
    return LicenseJNI.DateTime_Format__SWIG_3(swigCPtr, this, flags, SWIGTYPE_p_TLocale.getCPtr(locale));
  }

  public String Format() {
    return LicenseJNI.DateTime_Format__SWIG_4(swigCPtr, this);
  }

  /**
   * Static conversion: the argument is passed by handle and object, is not modified by this class,
   * and the result is a new owned DateTime.
   */
  public static DateTime LocalFromUTC(DateTime utcDateTime) {
    return new DateTime(LicenseJNI.DateTime_LocalFromUTC(getCPtr(utcDateTime), utcDateTime), true);
  }

  public static DateTime UTCFromLocal(DateTime localDateTime) {
    return new DateTime(LicenseJNI.DateTime_UTCFromLocal(getCPtr(localDateTime), localDateTime), true);
  }

  /**
   * fiscalYearStart is a plain int here, while GetFiscalWeek and FiscalWeekStart take their
   * settings through a DateOptions.
   */
  public int GetFiscalYear(int fiscalYearStart) {
    return LicenseJNI.DateTime_GetFiscalYear(swigCPtr, this, fiscalYearStart);
  }

  public int GetFiscalQuarter(int fiscalYearStart) {
    return LicenseJNI.DateTime_GetFiscalQuarter(swigCPtr, this, fiscalYearStart);
  }

  public int GetFiscalWeek(DateOptions options) {
    return LicenseJNI.DateTime_GetFiscalWeek(swigCPtr, this, DateOptions.getCPtr(options), options);
  }

  /**
   * A null options is sent as handle 0; the returned DateTime owns its handle like the other
   * static builders.
   */
  public static DateTime FiscalWeekStart(int fiscalYear, int fiscalWeek, DateOptions options) {
    return new DateTime(LicenseJNI.DateTime_FiscalWeekStart(fiscalYear, fiscalWeek, DateOptions.getCPtr(options), options), true);
  }

  public static DateTime FiscalYearStart(int fiscalYear, int fiscalYearStart) {
    return new DateTime(LicenseJNI.DateTime_FiscalYearStart(fiscalYear, fiscalYearStart), true);
  }

  /**
   * fiscalYearStart sits between month and day in the argument list, so arguments copied from a
   * SetDateTime call would land in the wrong places; overloads drop trailing fields down to month.
   */
  public static DateTime FromFiscalYear(int fiscalYear, int month, int fiscalYearStart, int day, int hour, int minute, int second, double fraction) {
    return new DateTime(LicenseJNI.DateTime_FromFiscalYear__SWIG_0(fiscalYear, month, fiscalYearStart, day, hour, minute, second, fraction), true);
  }

  public static DateTime FromFiscalYear(int fiscalYear, int month, int fiscalYearStart, int day, int hour, int minute, int second) {
    return new DateTime(LicenseJNI.DateTime_FromFiscalYear__SWIG_1(fiscalYear, month, fiscalYearStart, day, hour, minute, second), true);
  }

  public static DateTime FromFiscalYear(int fiscalYear, int month, int fiscalYearStart, int day, int hour, int minute) {
    return new DateTime(LicenseJNI.DateTime_FromFiscalYear__SWIG_2(fiscalYear, month, fiscalYearStart, day, hour, minute), true);
  }

  public static DateTime FromFiscalYear(int fiscalYear, int month, int fiscalYearStart, int day, int hour) {
    return new DateTime(LicenseJNI.DateTime_FromFiscalYear__SWIG_3(fiscalYear, month, fiscalYearStart, day, hour), true);
  }

  public static DateTime FromFiscalYear(int fiscalYear, int month, int fiscalYearStart, int day) {
    return new DateTime(LicenseJNI.DateTime_FromFiscalYear__SWIG_4(fiscalYear, month, fiscalYearStart, day), true);
  }

  public static DateTime FromFiscalYear(int fiscalYear, int month, int fiscalYearStart) {
    return new DateTime(LicenseJNI.DateTime_FromFiscalYear__SWIG_5(fiscalYear, month, fiscalYearStart), true);
  }

  public static DateTime FiscalQuarterStart(int fiscalYear, int fiscalQuarter, int fiscalYearStart) {
    return new DateTime(LicenseJNI.DateTime_FiscalQuarterStart(fiscalYear, fiscalQuarter, fiscalYearStart), true);
  }

  /**
   * The instance form reads this object's handle; the static form below takes a dayOfWeek number
   * instead, so it needs no DateTime.
   */
  public int GetDaysSinceStartOfWeek(DateOptions options) {
    return LicenseJNI.DateTime_GetDaysSinceStartOfWeek__SWIG_0(swigCPtr, this, DateOptions.getCPtr(options), options);
  }

  public static int GetDaysSinceStartOfWeek(int dayOfWeek, DateOptions options) {
    return LicenseJNI.DateTime_GetDaysSinceStartOfWeek__SWIG_1(dayOfWeek, DateOptions.getCPtr(options), options);
  }

  /**
   * Takes no format string, unlike ParseDateTime; the locale overload passes its handle, 0 for
   * null, and both return LicenseJNI's boolean unchanged.
   */
  public boolean ParseDateTimeTryAllFormats(String dtString) {
    return LicenseJNI.DateTime_ParseDateTimeTryAllFormats__SWIG_0(swigCPtr, this, dtString);
  }

  public boolean ParseDateTimeTryAllFormats(String dtString, SWIGTYPE_p_TLocale locale) {
    return LicenseJNI.DateTime_ParseDateTimeTryAllFormats__SWIG_1(swigCPtr, this, dtString, SWIGTYPE_p_TLocale.getCPtr(locale));
  }

}
