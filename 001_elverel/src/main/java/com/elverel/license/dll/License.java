package com.elverel.license.dll;

/**
 * Module functions and global values of the licensing library.
 *
 * InitLicenseLogging is a function of the library's newer versions; this version's LicenseJNI
 * holds no entry point for it, so its native declaration stands here, in the same library.
 */
public class License {
  static {
    // LicenseJNI loads the same library when it is first used; loading it again is a no-op.
    System.loadLibrary("tablicjava");
  }

  private final static native void InitLicenseLoggingNative(String jarg1, boolean jarg2, int jarg3);

  /**
   * Sends the library's own log to the given file.
   */
  public static void InitLicenseLogging(String arg0, boolean arg1, int arg2) {
    InitLicenseLoggingNative(arg0, arg1, arg2);
  }

  public static String getAttrSingleMachine() {
    return LicenseJNI.attrSingleMachine_get();
  }

  public static String getAttrDCStd() {
    return LicenseJNI.attrDCStd_get();
  }

  public static String getAttrDCCap() {
    return LicenseJNI.attrDCCap_get();
  }

  public static String getAttrMapStd() {
    return LicenseJNI.attrMapStd_get();
  }

  public static String getAttrMapCap() {
    return LicenseJNI.attrMapCap_get();
  }

  public static String getCapNoPerCheck() {
    return LicenseJNI.capNoPerCheck_get();
  }

  public static String LicenseStateAsString(int arg0) {
    return LicenseJNI.LicenseStateAsString(arg0);
  }

}
