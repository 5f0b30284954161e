/*
 * Wraps a native time-span object whose address is kept in swigCPtr. Each method passes that
 * address, and usually this, to a static method of LicenseJNI. The raw (address, ownership)
 * constructor wraps an object that already exists. The other constructors create a new native span
 * and own it. swigCMemOwn decides whether delete frees the native memory; delete releases it at
 * most once and sets the address to zero, and finalize calls delete. 64-bit quantities cross the
 * boundary as SWIGTYPE_p_int64_t wrappers, not as Java longs.
 */
package com.elverel.license.dll;

public class DateTimeSpan {
  /**
   * Address of the native span. 0 means there is none or it was already released, and getCPtr also
   * returns 0 for a null wrapper.
   */
  private long swigCPtr;
  /**
   * True only while this wrapper must free the native object. delete clears it before freeing, so
   * the native destructor runs at most once.
   */
  protected boolean swigCMemOwn;

  public DateTimeSpan(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DateTimeSpan obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  /**
   * Runs when the object is garbage-collected. If delete was already called, swigCPtr is 0 and
   * this does nothing.
   */
  protected void finalize() {
    delete();
  }

  /**
   * Synchronized so that an explicit call and the finalizer cannot both free the object. A wrapper
   * built with ownership false only sets its address to zero. Calls made after delete pass address
   * 0 to native code.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_DateTimeSpan(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public static SWIGTYPE_p_int64_t OleSpanToFixedPrecision(double oleSpan) {
    // The returned int64 wrapper is marked as owning (true), so its native storage is tied to that
    // wrapper's own delete.
    return new SWIGTYPE_p_int64_t(LicenseJNI.DateTimeSpan_OleSpanToFixedPrecision(oleSpan), true);
  }

  /**
   * flag goes unchanged to native code. The one-argument overload calls a separate native entry
   * point.
   */
  public static double OleSpanFromFixedPrecision(SWIGTYPE_p_int64_t fixedSpan, boolean flag) {
    return LicenseJNI.DateTimeSpan_OleSpanFromFixedPrecision__SWIG_0(SWIGTYPE_p_int64_t.getCPtr(fixedSpan), flag);
  }

  public static double OleSpanFromFixedPrecision(SWIGTYPE_p_int64_t fixedSpan) {
    return LicenseJNI.DateTimeSpan_OleSpanFromFixedPrecision__SWIG_1(SWIGTYPE_p_int64_t.getCPtr(fixedSpan));
  }

  public DateTimeSpan(SWIGTYPE_p_int64_t representation) {
    this(LicenseJNI.new_DateTimeSpan__SWIG_0(SWIGTYPE_p_int64_t.getCPtr(representation)), true);
  }

  public DateTimeSpan() {
    this(LicenseJNI.new_DateTimeSpan__SWIG_1(), true);
  }

  public DateTimeSpan(double oleSpan) {
    this(LicenseJNI.new_DateTimeSpan__SWIG_2(oleSpan), true);
  }

  public DateTimeSpan(SWIGTYPE_p_int64_t days, SWIGTYPE_p_int64_t hours, SWIGTYPE_p_int64_t minutes, SWIGTYPE_p_int64_t seconds, double dFraction) {
    this(LicenseJNI.new_DateTimeSpan__SWIG_3(SWIGTYPE_p_int64_t.getCPtr(days), SWIGTYPE_p_int64_t.getCPtr(hours), SWIGTYPE_p_int64_t.getCPtr(minutes), SWIGTYPE_p_int64_t.getCPtr(seconds), dFraction), true);
  }

  public DateTimeSpan(SWIGTYPE_p_int64_t days, SWIGTYPE_p_int64_t hours, SWIGTYPE_p_int64_t minutes, SWIGTYPE_p_int64_t seconds) {
    this(LicenseJNI.new_DateTimeSpan__SWIG_4(SWIGTYPE_p_int64_t.getCPtr(days), SWIGTYPE_p_int64_t.getCPtr(hours), SWIGTYPE_p_int64_t.getCPtr(minutes), SWIGTYPE_p_int64_t.getCPtr(seconds)), true);
  }

  public void SetDateTimeSpan(SWIGTYPE_p_int64_t days, SWIGTYPE_p_int64_t hours, SWIGTYPE_p_int64_t minutes, SWIGTYPE_p_int64_t seconds, double dFraction) {
    // this is passed next to the raw address so the wrapper stays reachable for the whole native
    // call and cannot be finalized partway through it.
    LicenseJNI.DateTimeSpan_SetDateTimeSpan__SWIG_0(swigCPtr, this, SWIGTYPE_p_int64_t.getCPtr(days), SWIGTYPE_p_int64_t.getCPtr(hours), SWIGTYPE_p_int64_t.getCPtr(minutes), SWIGTYPE_p_int64_t.getCPtr(seconds), dFraction);
  }

  public void SetDateTimeSpan(SWIGTYPE_p_int64_t days, SWIGTYPE_p_int64_t hours, SWIGTYPE_p_int64_t minutes, SWIGTYPE_p_int64_t seconds) {
    LicenseJNI.DateTimeSpan_SetDateTimeSpan__SWIG_1(swigCPtr, this, SWIGTYPE_p_int64_t.getCPtr(days), SWIGTYPE_p_int64_t.getCPtr(hours), SWIGTYPE_p_int64_t.getCPtr(minutes), SWIGTYPE_p_int64_t.getCPtr(seconds));
  }

  public SWIGTYPE_p_int64_t GetTotalDays() {
    // Each total getter makes a new owning int64 wrapper, so every call allocates native storage.
    return new SWIGTYPE_p_int64_t(LicenseJNI.DateTimeSpan_GetTotalDays(swigCPtr, this), true);
  }

  public SWIGTYPE_p_int64_t GetTotalHours() {
    return new SWIGTYPE_p_int64_t(LicenseJNI.DateTimeSpan_GetTotalHours(swigCPtr, this), true);
  }

  public SWIGTYPE_p_int64_t GetTotalMinutes() {
    return new SWIGTYPE_p_int64_t(LicenseJNI.DateTimeSpan_GetTotalMinutes(swigCPtr, this), true);
  }

  public SWIGTYPE_p_int64_t GetTotalSeconds() {
    return new SWIGTYPE_p_int64_t(LicenseJNI.DateTimeSpan_GetTotalSeconds(swigCPtr, this), true);
  }

  public SWIGTYPE_p_int64_t GetTotalMilliseconds() {
    return new SWIGTYPE_p_int64_t(LicenseJNI.DateTimeSpan_GetTotalMilliseconds(swigCPtr, this), true);
  }

  public int GetDays() {
    // The component getters return plain Java ints, unlike the 64-bit totals above.
    return LicenseJNI.DateTimeSpan_GetDays(swigCPtr, this);
  }

  public int GetHours() {
    return LicenseJNI.DateTimeSpan_GetHours(swigCPtr, this);
  }

  public int GetMinutes() {
    return LicenseJNI.DateTimeSpan_GetMinutes(swigCPtr, this);
  }

  public int GetSeconds() {
    return LicenseJNI.DateTimeSpan_GetSeconds(swigCPtr, this);
  }

  public double GetFraction() {
    return LicenseJNI.DateTimeSpan_GetFraction(swigCPtr, this);
  }

  public void swap(DateTimeSpan other) {
    // other is passed by address. A null other reaches native code as address 0.
    LicenseJNI.DateTimeSpan_swap(swigCPtr, this, DateTimeSpan.getCPtr(other), other);
  }

  public int Compare(DateTimeSpan other) {
    // The int result comes straight from native code.
    return LicenseJNI.DateTimeSpan_Compare(swigCPtr, this, DateTimeSpan.getCPtr(other), other);
  }

  public double ToOleSpan() {
    return LicenseJNI.DateTimeSpan_ToOleSpan(swigCPtr, this);
  }

  public SWIGTYPE_p_int64_t GetRepresentation() {
    return new SWIGTYPE_p_int64_t(LicenseJNI.DateTimeSpan_GetRepresentation(swigCPtr, this), true);
  }

}
