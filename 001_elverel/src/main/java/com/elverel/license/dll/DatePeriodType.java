/*
 * Period constants read once from LicenseJNI when this class initializes; since each comes from a
 * method call, none is a compile-time constant, so none can be a switch case label.
 */
package com.elverel.license.dll;

public final class DatePeriodType {
  public final static int PeriodYear = LicenseJNI.PeriodYear_get();
  public final static int PeriodQuarter = LicenseJNI.PeriodQuarter_get();
  public final static int PeriodMonth = LicenseJNI.PeriodMonth_get();
  public final static int PeriodWeek = LicenseJNI.PeriodWeek_get();
  public final static int PeriodDay = LicenseJNI.PeriodDay_get();
  public final static int PeriodHour = LicenseJNI.PeriodHour_get();
  public final static int PeriodMinute = LicenseJNI.PeriodMinute_get();
  public final static int PeriodSecond = LicenseJNI.PeriodSecond_get();
}
