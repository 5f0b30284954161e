/*
 * Holds two native flags, one for showing a date part and one for showing a time part. The setters
 * write through to the native object and the ShouldShow getters read back from it. It uses the
 * same address-and-ownership scheme, so objects made by its constructors are freed once by delete
 * or finalize.
 */
package com.elverel.license.dll;

public class DateTimeVisibleResults {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  public DateTimeVisibleResults(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(DateTimeVisibleResults obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  protected void finalize() {
    delete();
  }

  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        LicenseJNI.delete_DateTimeVisibleResults(swigCPtr);
      }
      swigCPtr = 0;
    }
  }

  public DateTimeVisibleResults() {
    this(LicenseJNI.new_DateTimeVisibleResults__SWIG_0(), true);
  }

  /**
   * Sets both flags at creation. With the no-argument constructor their starting values come from
   * native code.
   */
  public DateTimeVisibleResults(boolean bDate, boolean bTime) {
    this(LicenseJNI.new_DateTimeVisibleResults__SWIG_1(bDate, bTime), true);
  }

  public void SetShouldShowDate(boolean show) {
    LicenseJNI.DateTimeVisibleResults_SetShouldShowDate(swigCPtr, this, show);
  }

  public void SetShouldShowTime(boolean show) {
    LicenseJNI.DateTimeVisibleResults_SetShouldShowTime(swigCPtr, this, show);
  }

  public boolean ShouldShowDate() {
    return LicenseJNI.DateTimeVisibleResults_ShouldShowDate(swigCPtr, this);
  }

  public boolean ShouldShowTime() {
    return LicenseJNI.DateTimeVisibleResults_ShouldShowTime(swigCPtr, this);
  }

}
