package com.elverel.domain.nativeapi;

/**
 * Starts and stops the native engine of a process and tells whether it runs licensed.
 */
public interface INativeApiManager extends INativeApiLifecycle {

  boolean isInitialized();

  /**
   * True only when the engine was started with a valid license.
   */
  boolean isLicensed();

  boolean isITManagementBundleEnabled();

  /**
   * Marks the engine as running without a license.
   */
  void setNoLicense();
}
