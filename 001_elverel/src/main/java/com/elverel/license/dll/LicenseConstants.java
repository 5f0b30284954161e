/*
 * Exposes two native length limits as int constants, each read through LicenseJNI when the
 * interface initializes.
 */
package com.elverel.license.dll;

public interface LicenseConstants {
  public final static int LICENSE_MIN_SERIAL_ID_LEN = LicenseJNI.LICENSE_MIN_SERIAL_ID_LEN_get();
  public final static int LICENSE_PRODUCT_NAME_IN_SERIAL_LEN = LicenseJNI.LICENSE_PRODUCT_NAME_IN_SERIAL_LEN_get();
}
