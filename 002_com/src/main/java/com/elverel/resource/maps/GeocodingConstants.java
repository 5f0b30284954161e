package com.elverel.resource.maps;

public class GeocodingConstants
{
    // local data types for geocoding
    public static final String LOCAL_DATA_TYPE_HYPER = "hyper";

    // sos types for geocodings
    public static final String CUSTOM_SOS_TYPE_NAME = "geocoding";
    public static final String GLOBAL_SOS_TYPE_NAME = "global_geocoding";
    /**
     * Holds the same string as LOCAL_DATA_TYPE_HYPER, but the two are separate constants with
     * separate roles.
     */
    public static final String GEOCODING_HYPER_SOS_TYPE_NAME = "hyper";

    // SOS storage types
    public static final short STORAGE_TYPE_FOLDER = 1;
}
