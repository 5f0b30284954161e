package com.elverel.api.clientxml.impl;

import com.elverel.api.clientxml.ApiVersion;
import com.elverel.api.clientxml.MobileApiVersion;

/**
 * A list of supported API versions from oldest to newest.
 */
public final class SupportedApiVersion {

    /**
     * Array of supported versions from oldest to newest.
     */
    private static final ApiVersion[] SUPPORTED_VERSIONS =
    {
        ApiVersion.V030,
        ApiVersion.V031
    };

    /**
     * @return the minimum supported API version.
     */
    public static ApiVersion getMinimumVersion() {
        // This relies on SUPPORTED_VERSIONS staying ordered oldest to newest. Index 0 is the
        // minimum, and the last entry is the current version.
        return SUPPORTED_VERSIONS[0];
    }

    /**
     * @return the current API version that is known to this WGServer.
     */
    static ApiVersion getCurrentVersion() {
        return SUPPORTED_VERSIONS[SUPPORTED_VERSIONS.length - 1];
    }

    /**
     * @return Versions that the server says it supports, in order from oldest to newest.
     */
    public static ApiVersion[] getSupportedVersions() {
        // The array itself is returned, so a caller writing into it changes the versions for every
        // user of this class.
        return SUPPORTED_VERSIONS;
    }

    /**
     * The API version used by this build of the server.
     * @return API version
     */
    static MobileApiVersion getCurrentMobileApiVersion() {
        return MobileApiVersion.V2_180;
    }

    /**
     * @return the minimum supported version
     */
    static MobileApiVersion getMinMobileApiVersion() {
        return MobileApiVersion.V1_0;
    }

    /**
     * Returns the most current supported Api version by the client or the most current supported Api version by the
     * server if null.
     * @param requestedApi Api version specified by the client
     * @return Client's Api version.
     */
    static ApiVersion pickClientApiVersion(final Double requestedApi){
        if (requestedApi != null) {
            ApiVersion picked = getMinimumVersion();
            for (final ApiVersion version : getSupportedVersions()) {
                // This picks the newest supported version at or below the request, so a request
                // below the minimum gets the minimum. A request above every supported key gets
                // the current version, the same as null.
                if (version.getKey() <= requestedApi) {
                    picked = version;
                }
            }
            return picked;
        }
        return getCurrentVersion();
    }
}
