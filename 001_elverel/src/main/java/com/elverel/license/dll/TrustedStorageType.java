/*
 * Two storage type codes, read once from the native library at class load.
 */
package com.elverel.license.dll;

public final class TrustedStorageType {
  public final static int Application = LicenseJNI.Application_get();
  public final static int Server = LicenseJNI.Server_get();
}
