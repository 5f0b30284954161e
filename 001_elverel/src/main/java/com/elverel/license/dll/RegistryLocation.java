/*
 * Two integer constants, read once from LicenseJNI when the class is initialized.
 */
package com.elverel.license.dll;

public final class RegistryLocation {
  public final static int UserSettings = LicenseJNI.UserSettings_get();
  public final static int MachineSettings = LicenseJNI.MachineSettings_get();
}
