/*
 * Twelve month constants whose values are read from the native library through LicenseJNI getters
 * when the class is first initialized. Because each is set by a method call, none is a
 * compile-time constant, so none can serve as a switch case label.
 */
package com.elverel.license.dll;

public final class FYSValues {
  public final static int FYS_JANUARY = LicenseJNI.FYS_JANUARY_get();
  public final static int FYS_FEBRUARY = LicenseJNI.FYS_FEBRUARY_get();
  public final static int FYS_MARCH = LicenseJNI.FYS_MARCH_get();
  public final static int FYS_APRIL = LicenseJNI.FYS_APRIL_get();
  public final static int FYS_MAY = LicenseJNI.FYS_MAY_get();
  public final static int FYS_JUNE = LicenseJNI.FYS_JUNE_get();
  public final static int FYS_JULY = LicenseJNI.FYS_JULY_get();
  public final static int FYS_AUGUST = LicenseJNI.FYS_AUGUST_get();
  public final static int FYS_SEPTEMBER = LicenseJNI.FYS_SEPTEMBER_get();
  public final static int FYS_OCTOBER = LicenseJNI.FYS_OCTOBER_get();
  public final static int FYS_NOVEMBER = LicenseJNI.FYS_NOVEMBER_get();
  public final static int FYS_DECEMBER = LicenseJNI.FYS_DECEMBER_get();
}
