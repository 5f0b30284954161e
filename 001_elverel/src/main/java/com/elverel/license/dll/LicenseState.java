/*
 * Holds license state codes as int constants whose values come from the native library through
 * LicenseJNI when the class initializes, so no value is fixed in Java. They are compared with the
 * int from LicenseStateInfo.getM_state().
 */
package com.elverel.license.dll;

public final class LicenseState {
  public final static int NoLicense = LicenseJNI.NoLicense_get();
  public final static int TrialActive = LicenseJNI.TrialActive_get();
  public final static int TrialExpired = LicenseJNI.TrialExpired_get();
  public final static int GraceActive = LicenseJNI.GraceActive_get();
  public final static int MaintExpiredTrialOK = LicenseJNI.MaintExpiredTrialOK_get();
  public final static int MaintExpired = LicenseJNI.MaintExpired_get();
  public final static int LicenseOK = LicenseJNI.LicenseOK_get();
  public final static int LicenseExpired = LicenseJNI.LicenseExpired_get();
  public final static int LicenseError = LicenseJNI.LicenseError_get();
  public final static int LicenseUnknown = LicenseJNI.LicenseUnknown_get();
}
