/*
 * Per-site switches for new custom geocoding storage and its migration job.
 */
package com.elverel.resource.maps;

public interface IGeocodingConfigurationService
{
    boolean isNewStorageForCustomGeocodingEnabled(int siteId);

    boolean isNewStorageMigrationJobEnabled(int siteId);
}
