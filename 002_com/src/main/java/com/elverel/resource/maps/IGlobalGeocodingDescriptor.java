/*
 * Getters for a global geocoding entry, including storage type, version and active flag.
 */
package com.elverel.resource.maps;

public interface IGlobalGeocodingDescriptor
{
    Integer getId();

    String getSosId();

    Short getStorageType();

    String getVersion();

    long getSize();

    boolean isActive();
}
