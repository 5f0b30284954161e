/*
 * String keys for two log events raised while upgrading geocoding storage.
 */
package com.elverel.resource.maps;

public class GeocodingLogEvents
{
    public static final String BUG_UPGRADE_GEOCODING_STORAGE_FAILED = "geocoding-bug-upgrade-geocoding-storage-failed";
    public static final String BUG_NO_GEOCODING_TO_UPGRADE = "geocoding-bug-no-geocoding-to-upgrade";
}
