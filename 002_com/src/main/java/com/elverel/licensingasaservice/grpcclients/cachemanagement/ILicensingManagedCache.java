/*
 * Declares a one-method cache interface plus a nested enum naming two caches.
 */
package com.elverel.licensingasaservice.grpcclients.cachemanagement;

public interface ILicensingManagedCache {
  enum ManagedCache {
    LICENSING_INFO,
    NEED_VALID_LICENSE
  }

  void invalidateAll();

}
